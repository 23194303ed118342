/*
 * A signing panel with a bold title row above the view of a SignatureSettingsController. When the
 * model's optional document changes, the document goes to the listener from
 * AbstractDocProcessingPanel, and the visual-signature checkbox is shown only for ".pdf" names.
 * Clicking the sign button runs TimeStampValidator.checkBeforeSign, then the controller's
 * activate. The visibility methods read the document from the controller's own model, so a
 * controller must be attached before they are called.
 */
package com.brisarex.dortara.app.implementations.views.mainpanels;

import app.controllers.DocumentSignController;

import app.documents.Document2;

import app.ui.Services;

import com.brisarex.common.QConstants;
import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.SignatureSettingsController;
import com.brisarex.dortara.app.implementations.models.OptionalValueModel;
import com.brisarex.dortara.app.listcomponents.FilesListComponent;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.TimeStampValidator;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Optional;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DocumentSignPanel
    extends AbstractDocProcessingPanel<OptionalValueModel, DocumentSignController> {

    /**
     * Nothing happens without a listener or with an empty value; in both cases the listener is not
     * called and the checkbox keeps its current visibility.
     */
    @Override
    public void modelChanged(OptionalValueModel model) {

        if (getDocumentListener() != null) {
            if (model.getValue().isPresent()) {
                getDocumentListener().accept(model.getValue().get());
                setVisualSignatureCheckboxVisibility();
            }
        }
    }

    /**
     * The suffix test ignores case, so "Report.PDF" shows the checkbox and "report.docx" hides it;
     * with no document the checkbox is left as it is.
     */
    public void setVisualSignatureCheckboxVisibility() {
        Optional optDoc = getController().getModel().getValue();

        if (optDoc.isPresent()) {
            String fileName = ((Document2) optDoc.get()).getName2();

            boolean isPdf = fileName.toLowerCase().endsWith(".pdf");

            signSettingsComponent.getView().getInsertVisualSignatureCheckbox()
                .setVisible(isPdf);
        }
    }

    /**
     * All seven settings widgets are shown or hidden together, and only when a document is
     * present. Passing true also shows the visual-signature checkbox for a non-PDF document, until
     * setVisualSignatureCheckboxVisibility runs again.
     */
    public void setSignSettingsVisibility(boolean visibility) {
        Optional optDoc = getController().getModel().getValue();

        if (optDoc.isPresent()) {
            signSettingsComponent.getView().getInsertVisualSignatureCheckbox()
                .setVisible(visibility);
            signSettingsComponent.getView().getInsertTimeStampCheckbox().setVisible(visibility);
            signSettingsComponent.getView().getSignReasonLabel().setVisible(visibility);
            signSettingsComponent.getView().getSignReasonsPanel().setVisible(visibility);
            signSettingsComponent.getView().getSignPlaceLabel().setVisible(visibility);
            signSettingsComponent.getView().getChangeSignPlaceButton().setVisible(visibility);
            signSettingsComponent.getView().getSignPlaceValue().setVisible(visibility);
        }

    }

    public FilesListComponent getAttachmentsComponent() {
        return attachmentsComponent;
    }

    public SignatureSettingsController getSignSettingsComponent() {
        return signSettingsComponent;
    }

    /**
     * Order matters: initComponents creates titleLabel and signSettingsPanel, customInitComponents
     * fills them and creates signSettingsComponent, and customInitEvents needs that component's
     * sign button.
     */
    public DocumentSignPanel() {
        initComponents();
        customInitComponents();
        initResourceBundles();
        customInitEvents();
    }

    private void customInitComponents() {
        signSettingsComponent = new SignatureSettingsController();

        // gb6 puts the settings view in one cell that fills both directions and takes all spare
        // space.
        GridBagConstraints gb6 = new GridBagConstraints();
        gb6.gridx = 0;
        gb6.gridy = 0;
        gb6.fill = GridBagConstraints.BOTH;
        gb6.weighty = 1;
        gb6.weightx = 1;

        signSettingsPanel.add(signSettingsComponent.getView(), gb6);
        // h is the view's preferred height plus 16. For example, a preferred height of 300 gives
        // 316, used as the minimum, preferred and maximum height, so the panel's height is fixed
        // while its width can stretch.
        int h = signSettingsComponent.getView().getPreferredSize().height + 16;
        signSettingsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, h));
        signSettingsPanel.setMinimumSize(new Dimension(0, h));
        signSettingsPanel.setPreferredSize(new Dimension(100, h));

        titleLabel.setForeground(Color.black);
        titleLabel.setBackground(QConstants.LIGHT_GREY);
    }

    private void initResourceBundles() {
        titleLabel.setText(app.bundles.StringBundles.hintStrings.documentSignButton());
    }

    private void customInitEvents() {
        // A click does nothing while no controller is set. When checkBeforeSign, called with this
        // panel, the settings view and 1, returns false, signing stops before activate is called.
        SwingEventHandlers.addButtonActionListener(signSettingsComponent.getView().getSignButton(),
            event -> {
                if (getController() != null) {
                    if (!TimeStampValidator.checkBeforeSign(this,
                        this.signSettingsComponent.getView(), 1)) {
                        return;
                    }
                    getController().activate();
                }
            });
    }

    private void initComponents() {
        titleLabel = new JLabel();
        signSettingsPanel = new JPanel();

        //======== this ========
        setFont(UiUtils.defaultFont.get());
        // The panel is 500 pixels tall and may shrink to 200 pixels wide, while its preferred
        // width is 300.
        setMinimumSize(new Dimension(200, 500));
        setPreferredSize(new Dimension(300, 500));
        setLayout(new GridBagLayout());

        //---- titleLabel ----
        titleLabel.setFont(UiUtils.defaultFont.get().deriveFont(Font.BOLD, 14f));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Podp\u00edsanie dokumentu");
        titleLabel.setAlignmentX(0.5F);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        titleLabel.setMinimumSize(new Dimension(112, 40));
        titleLabel.setOpaque(true);
        titleLabel.setPreferredSize(new Dimension(110, 40));
        // The title row has weight 0, so it keeps its 40-pixel preferred height and stretches only
        // across.
        add(titleLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));

        //======== signSettingsPanel ========
        {
            signSettingsPanel.setFont(UiUtils.defaultFont.get());
            signSettingsPanel.setLayout(new GridBagLayout());
        }
        // The settings panel has weights 1 and 1, so it gets all spare space, with a 16-pixel gap
        // on every side.
        add(signSettingsPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(16, 16, 16, 16), 0, 0));
    }

    private JLabel titleLabel;
    private JPanel signSettingsPanel;
    private FilesListComponent attachmentsComponent;
    private SignatureSettingsController signSettingsComponent;

    /**
     * Stand-alone entry point: it initializes the application, then shows the panel in a frame. No
     * controller is attached, so sign-button clicks are ignored by the null check.
     */
    public static void main(String[] args) {
        Startup.initApplication();

        PanelToWindowAdapter.defaults().setComponent(new DocumentSignPanel())
            .setWindowType(PanelToWindowAdapter.WINDOW_TYPE.FRAME)
            .createWindow(true).build().show();
    }
}
