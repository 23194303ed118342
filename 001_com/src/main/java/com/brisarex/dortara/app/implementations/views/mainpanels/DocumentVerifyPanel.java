/*
 * Shows the outcome of verifying a signed document: an overall status banner, a warnings list, a
 * tree of signatures, the unsigned attachments, and a way to switch to signing. The constructor
 * builds the layout, swaps in the signature tree and attachments components, sets localized texts
 * and then routes button and menu actions to the controller. When a loaded model arrives,
 * modelChanged sorts the signatures newest first and refreshes the tree, attachments, status and
 * warnings, all taken from the newest signature. PanelSwitcher swaps this panel's only child
 * between the verify view and a sign view, which is created lazily.
 */
package com.brisarex.dortara.app.implementations.views.mainpanels;

import app.conversion.ByteArrayDocument;
import app.controllers.DocumentVerifyController;
import app.ui.Services;

import com.brisarex.common.QConstants;
import com.brisarex.components.swing.HyperlinkLabel;
import com.brisarex.dortara.app.DocumentSignController;
import com.brisarex.dortara.app.implementations.models.VerifyResultModel;
import com.brisarex.dortara.app.implementations.views.MainWindowPanel;
import com.brisarex.dortara.app.listcomponents.AttachmentsListForVerifyComponent;
import com.brisarex.dortara.app.listcomponents.FilesListComponent;
import com.brisarex.dortara.app.listcomponents.SignaturesTreeComponent;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;
import com.brisarex.dortara.web.verify.verifyV5.SignatureStatusV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.ImmutableList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXList;

public class DocumentVerifyPanel extends AbstractDocProcessingPanel<VerifyResultModel,DocumentVerifyController> {
    private final static Logger log = LogManager.getLogger(DocumentVerifyPanel.class);
    /**
     * Last model passed to modelChanged, stored even when not loaded; null until the first call.
     */
    private VerifyResultModel dataContext = null;

    public VerifyResultModel getDataContext() {
        return dataContext;
    }

    private SignaturesTreeComponent signaturesComponent;

    public SignaturesTreeComponent getSignaturesComponent() {
        return signaturesComponent;
    }

    private FilesListComponent attachmentsComponent;

    public FilesListComponent getAttachmentsComponent() {
        return attachmentsComponent;
    }


    @Override
    public void modelChanged(VerifyResultModel model) {
        // The model is stored before the loaded check, so getDataContext always returns the latest
        // model, while an unloaded model leaves the display as it was.
        dataContext = model;
        if(!model.isLoaded()) return;
        // Sorts by signing time, newest first, so signatures signed at 10:00 and 12:00 end up as
        // [12:00, 10:00]; every signing time must be non-null, because the natural-order
        // comparator throws NullPointerException on a null key.
        List<SignatureStatusV5> signatures = getDataContext().getVerifyResult().getSignatures().stream().sorted(Comparator.comparing(SignatureStatusV5::getSigningTime).reversed()).collect(Collectors.toList());
        // The sorted list is written back into the result, so the tree built from this model and
        // the index-0 lookup below both see the newest signature first.
        dataContext.getVerifyResult().setSignatures(signatures);

        signaturesComponent.getModel().setSignature(model);
        // getRowCount is re-read on each pass, and expanding a row adds its children as new rows
        // below it, so the loop goes on to expand them as well and the whole tree ends up open.
        for (int i = 0; i < signaturesComponent.getView().getMainTree().getRowCount(); i++) signaturesComponent.getView().getMainTree().expandRow(i);
        signaturesComponentPanel.setMinimumSize(new Dimension(150, 0));

        boolean signaturesExists = dataContext.getVerifyResult().getSignatures().size() > 0;

        showDetailsHypertext.setEnabled(signaturesExists);
        updateVisibilityOfComponentsAccordingToExistenceOfSignatures(signaturesExists);

        updateAttachments(model);

        // The newest signature alone decides the overall status and the warnings; older signatures
        // show only in the tree.
        if(signaturesExists) {
            SignatureStatusV5 signatureStatusFirst = dataContext.getVerifyResult().getSignatures().get(0);
            updateValidationStatus(signatureStatusFirst.getSignatureStatus());
            updateWarnings(signatureStatusFirst, dataContext.getVerifyResult());
        }
        else {
            // With no signatures, the banner reads invalid and the warnings panel shows a single
            // "no signatures" entry.
            updateValidationStatus(SignatureValidationStatus.INVALID);
            updateWarnings(ImmutableList.of(app.bundles.StringBundles.commonStrings.noSignatures()));
        }
        // The button starts disabled in initComponents and is enabled once any loaded result has
        // been shown, even one without signatures.
        addSignatureButton.setEnabled(true);

        // The listener is optional; when it is set, it receives the verified document after the
        // display has been refreshed.
        if(getDocumentListener() != null)
            getDocumentListener().accept(model.getDocument());
    }

    /**
     * Hides the details link, the status heading and the tree when there is nothing to list, and
     * shows them again when signatures exist.
     */
    private void updateVisibilityOfComponentsAccordingToExistenceOfSignatures(boolean signaturesExists) {
        showDetailsHypertext.setVisible(signaturesExists);
        signatureStatusLabel.setVisible(signaturesExists);
        signaturesComponent.getView().setVisible(signaturesExists);
    }

    public final PanelSwitcher panelSwitcher = new PanelSwitcher();

    /**
     * Returns the label holding the status text and icon, which is also one of the two drop
     * targets.
     */
    public JLabel getOpenFileLabel() {
        return verifyResultLabel;
    }

    public JXHyperlink getShowDetailsHypertext() {
        return showDetailsHypertext;
    }

    /**
     * The order matters: initComponents creates every field that the later steps use, and
     * initResourceBundles overwrites the placeholder texts it sets.
     */
    public DocumentVerifyPanel() {
        initComponents();
        customInitComponents();
        initResourceBundles();
        customInitEvents(getViewComponent());
    }

    /**
     * Replaces the placeholder texts with bundle strings, except the result label, which gets a
     * fixed literal here and is overwritten later by updateValidationStatus.
     */
    private void initResourceBundles() {
        verifyResultLabel.setIcon(Services.icons.infoIcon32());
        verifyResultLabel.setText("Výsledok overenia");
        notificationLabel.setText(app.bundles.StringBundles.commonStrings.notificationsText());
        signatureStatusLabel.setText(app.security.strings.SecurityStringBundles.signature.signaturesStatusText());
        showDetailsHypertext.setText(app.common.strings.StringBundles.actions.showDetails());
        addSignatureButton.setText(app.bundles.StringBundles.signatureActionBundle.addSignature());
        attachmentsLabel.setText(app.bundles.StringBundles.commonStrings.attachments() + ":");
        verifyWithTimeMenu.setText(app.common.strings.StringBundles.applicationMenu.verifyWithTimeMI());
        verifyWithPolicyMenu.setText(app.common.strings.StringBundles.applicationMenu.verifyWithPolicyMI());
        verifyResultLabel.setToolTipText(app.bundles.StringBundles.commonStrings.verifyResultText());
        addSignatureButton.setToolTipText(app.bundles.StringBundles.signatureActionBundle.addSignature());
        showDetailsHypertext.setToolTipText(app.common.strings.StringBundles.actions.showDetails());
    }

    /**
     * The attachments component is created here but placed into attachmentsPanel only by
     * updateAttachments, and only when there is at least one attachment.
     */
    private void customInitComponents() {
        attachmentsComponent = new AttachmentsListForVerifyComponent();
        signaturesComponent = new SignaturesTreeComponent();
        signaturesComponentPanel.add(signaturesComponent.getView(), BorderLayout.CENTER);

        // Stays disabled until modelChanged sees at least one signature.
        showDetailsHypertext.setEnabled(false);

        // The two verify menu items are offered through the signature tree's own popup.
        signaturesComponent.getView().addCustomPopup(verifyWithTimeMenu);
        signaturesComponent.getView().addCustomPopup(verifyWithPolicyMenu);

        titleLabel.setForeground(Color.black);
        titleLabel.setBackground(QConstants.LIGHT_GREY);
        // Replaces the "DortaRa 5" title set in initComponents; updateValidationStatus overwrites it
        // again once a result is shown.
        titleLabel.setText("DortaRa 6");


        // Hidden until a result produces at least one warning.
        attentionsPanel.setVisible(false);
    }

    /**
     * Each action is forwarded to the controller and skipped while no controller is set.
     */
    private void customInitEvents(Component component) {
        SwingEventHandlers.addButtonActionListener(showDetailsHypertext, (ActionListener) e -> {
            if (getController()!= null) getController().showDetails();
        });
        SwingEventHandlers.addButtonActionListener(verifyWithTimeMenu, e -> {
            if (getController()!= null) getController().verifyWithDate();
        });
        SwingEventHandlers.addButtonActionListener(verifyWithPolicyMenu, e -> {
            if (getController()!= null) getController().verifyWithPolicy();
        });
        SwingEventHandlers.addButtonActionListener(addSignatureButton, e -> {
            if (getController()!= null) getController().switchToSigning();
        });

        for (Component c : ImmutableList.of(signaturesComponentPanel, verifyResultLabel)) {
            // The main-window lookup is wrapped in a memoized supplier, so it runs only when the
            // supplier is first asked, is then cached, and does not run during construction, when
            // getController, which the sign controller's creation needs, is not yet set.
            c.setDropTarget(MainWindowPanel.createDropTarget(Suppliers.memoize(() -> documentSignComponent.get().getController().getSignPanel().getMainWindowPanel())));
        }
    }

    /**
     * Holds the current mode and the one last left. Each show method does nothing when that mode
     * is already current. Trace: starting at VERIFY/VERIFY, showSignPanel gives previous VERIFY
     * and current SIGN; toggleMode then shows the verify view, giving previous SIGN and current
     * VERIFY; the next toggleMode shows the sign view again. On a fresh switcher, toggleMode does
     * nothing.
     */
    public class PanelSwitcher {

        private MODE previousMode = MODE.VERIFY;
        private MODE currentMode = MODE.VERIFY;

        public void showVerifyPanel() {
            if (currentMode == MODE.SIGN) {
                // removeAll and add act on the enclosing panel, replacing its single CENTER child.
                removeAll();
                add(getVerifyPanel(), BorderLayout.CENTER);
                updateUI();
                previousMode= MODE.SIGN;
                currentMode = MODE.VERIFY;
            }
        }

        public void showSignPanel() {
            if (currentMode == MODE.VERIFY) {
                removeAll();
                // The first call to getDocumentSignComponent creates the sign controller, and the
                // checkbox visibility is recomputed each time the sign view is shown.
                getDocumentSignComponent().getView().setVisualSignatureCheckboxVisibility();
                add(getDocumentSignComponent().getView(), BorderLayout.CENTER);
                updateUI();
                previousMode = MODE.VERIFY;
                currentMode = MODE.SIGN;
            }
        }

        public void toggleMode() {
            switch (previousMode) {
                case SIGN:
                    showSignPanel();
                    break;
                case VERIFY:
                    showVerifyPanel();
                    break;
            }
        }

        public MODE getCurrentMode() {
            return currentMode;
        }
    }

    public enum MODE {
        VERIFY, SIGN;
    }

    public JPanel getVerifyPanel() {
        return verifyPanel;
    }

    /**
     * Built once, on the first get. The sign view receives the document listener as it stands at
     * that moment. If the controller's listener provider holds a DocumentHolder, that holder
     * becomes the sign panel, and its main window's controller becomes the sign settings listener.
     * An absent provider gives null from orNull, which fails the instanceof check. getController
     * must be non-null by the first get.
     */
    private final Supplier<DocumentSignController> documentSignComponent = Suppliers.memoize(() -> {
        DocumentSignController documentSignComponent = new DocumentSignController();
        documentSignComponent.getView().setDocumentListener(getDocumentListener());
        if (getController().getListenerProvider().orNull() instanceof app.context.DocumentHolder) {
            app.context.DocumentHolder holder = (app.context.DocumentHolder) getController().getListenerProvider().get();
            documentSignComponent.getController().setSignPanel(holder);
            documentSignComponent.getView().getSignSettingsComponent().getController().setListener(holder.getMainWindowPanel().getController());
        }
        return documentSignComponent;
    });

    public DocumentSignController getDocumentSignComponent() {
        return documentSignComponent.get();
    }

    /**
     * Stacks five rows in verifyPanel: title, result label, warnings, signatures and attachments.
     * The signatures row is the only one with a vertical weight, so it takes all the extra height.
     */
    private void initComponents() {

        popupMenu = new JPopupMenu();
        verifyWithTimeMenu = new JMenuItem();
        verifyWithPolicyMenu = new JMenuItem();
        verifyPanel = new JPanel();
        titleLabel = new JLabel();
        verifyResultLabel = new JLabel();
        attentionsPanel = new JPanel();
        notificationLabel = new JLabel();
        jScrollPane3 = new JScrollPane();
        notificationList = new JXList();
        signaturesStatusesPanel = new JPanel();
        signatureStatusLabel = new JLabel();
        signaturesComponentPanel = new JPanel();
        signaturesBottomPanel = new JPanel();
        showDetailsHypertext = new HyperlinkLabel();
        addSignatureButton = new JButton();
        attachmentsPanel = new JPanel();
        attachmentsLabel = new JLabel();

        // Placeholder texts; initResourceBundles replaces them.
        verifyWithTimeMenu.setText("jMenuItem1");
        popupMenu.add(verifyWithTimeMenu);

        verifyWithPolicyMenu.setText("jMenuItem1");
        popupMenu.add(verifyWithPolicyMenu);

        setFont(UiUtils.defaultFont.get());
        setMinimumSize(new Dimension(200, 560));
        setPreferredSize(new Dimension(300, 560));
        setLayout(new BorderLayout());

        verifyPanel.setFont(this.getFont());
        verifyPanel.setLayout(new GridBagLayout());

        titleLabel.setFont(UiUtils.defaultFont.get().deriveFont(14f));
        titleLabel.setForeground(new Color(153, 153, 153));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("DortaRa 5");
        titleLabel.setAlignmentX(0.5F);
        titleLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        titleLabel.setMinimumSize(new Dimension(112, 40));
        titleLabel.setOpaque(true);
        titleLabel.setPreferredSize(new Dimension(110, 40));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        verifyPanel.add(titleLabel, gridBagConstraints);

        verifyResultLabel.setFont(UiUtils.defaultFont.get().deriveFont(16f));
        verifyResultLabel.setText("platny");
        verifyResultLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        verifyResultLabel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        verifyResultLabel.setIconTextGap(10);
        verifyResultLabel.setMinimumSize(new Dimension(0, 48));
        verifyResultLabel.setPreferredSize(new Dimension(0, 48));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 16, 4, 16);
        verifyPanel.add(verifyResultLabel, gridBagConstraints);

        attentionsPanel.setFont(this.getFont());
        // Width is unbounded and height is capped at 120, so the warnings area never grows taller.
        attentionsPanel.setMaximumSize(new Dimension(2147483647, 120));
        attentionsPanel.setMinimumSize(new Dimension(64, 120));
        attentionsPanel.setPreferredSize(new Dimension(420, 120));
        attentionsPanel.setLayout(new BorderLayout());

        notificationLabel.setFont(this.getFont());
        notificationLabel.setText("Upozornenia:");
        notificationLabel.setIconTextGap(0);
        attentionsPanel.add(notificationLabel, BorderLayout.PAGE_START);

        jScrollPane3.setFont(this.getFont());

        notificationList.setFont(verifyPanel.getFont());
        jScrollPane3.setViewportView(notificationList);

        attentionsPanel.add(jScrollPane3, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 16, 4, 16);
        verifyPanel.add(attentionsPanel, gridBagConstraints);

        signaturesStatusesPanel.setFont(this.getFont());
        signaturesStatusesPanel.setMinimumSize(new Dimension(72, 150));
        signaturesStatusesPanel.setPreferredSize(new Dimension(420, 150));
        signaturesStatusesPanel.setLayout(new BorderLayout());

        signatureStatusLabel.setFont(this.getFont());
        signatureStatusLabel.setText("Stav podpisov:");
        signaturesStatusesPanel.add(signatureStatusLabel, BorderLayout.PAGE_START);

        signaturesComponentPanel.setFont(this.getFont());
        signaturesComponentPanel.setMinimumSize(new Dimension(150, 0));
        signaturesComponentPanel.setLayout(new BorderLayout());
        signaturesStatusesPanel.add(signaturesComponentPanel, BorderLayout.CENTER);

        signaturesBottomPanel.setPreferredSize(new Dimension(420, 48));
        signaturesBottomPanel.setLayout(new GridBagLayout());

        showDetailsHypertext.setText("showDetails");
        showDetailsHypertext.setFont(this.getFont());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        signaturesBottomPanel.add(showDetailsHypertext, gridBagConstraints);

        addSignatureButton.setFont(this.getFont());
        addSignatureButton.setText("Pridať podpis");
        addSignatureButton.setEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        signaturesBottomPanel.add(addSignatureButton, gridBagConstraints);

        signaturesStatusesPanel.add(signaturesBottomPanel, BorderLayout.SOUTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // The only non-zero weighty in the grid, which makes this row the one that stretches.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 16, 4, 16);
        verifyPanel.add(signaturesStatusesPanel, gridBagConstraints);

        attachmentsPanel.setFont(this.getFont());
        attachmentsPanel.setMaximumSize(new Dimension(2147483647, 150));
        attachmentsPanel.setMinimumSize(new Dimension(166, 150));
        attachmentsPanel.setPreferredSize(new Dimension(420, 150));
        attachmentsPanel.setLayout(new BorderLayout());

        attachmentsLabel.setFont(this.getFont());
        attachmentsLabel.setText("Sprievodné súbory (nepodpísané):");
        attachmentsPanel.add(attachmentsLabel, BorderLayout.PAGE_START);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(4, 16, 4, 16);
        verifyPanel.add(attachmentsPanel, gridBagConstraints);
        // This is the child that PanelSwitcher removes and re-adds.
        add(verifyPanel, BorderLayout.CENTER);
    }

    private JPopupMenu popupMenu;
    private JPanel signaturesComponentPanel;
    private JMenuItem verifyWithPolicyMenu;
    private JMenuItem verifyWithTimeMenu;
    private JScrollPane jScrollPane3;
    private JXHyperlink showDetailsHypertext;
    private JPanel attachmentsPanel;
    private JPanel attentionsPanel;
    private JLabel attachmentsLabel, notificationLabel;
    private JLabel titleLabel;
    private JLabel signatureStatusLabel;
    private JPanel signaturesStatusesPanel;
    private JButton addSignatureButton;
    private JLabel verifyResultLabel;
    private JXList notificationList;
    private JPanel signaturesBottomPanel;
    private JPanel verifyPanel;

    /**
     * Used for the no-signatures case; an empty list hides the warnings panel.
     */
    private void updateWarnings(List<String> resultWarnings) {
        notificationList.setModel(new StringListModel(resultWarnings));
        notificationList.setCellRenderer(new IconCellRenderer());
        attentionsPanel.setVisible(!resultWarnings.isEmpty());
    }

    /**
     * Lists every "fail:" entry before every "warn:" entry, and drops any entry with neither
     * prefix. For example, ["warn:a", "fail:b.", "x"] becomes ["b!", "a."]. The timestamp note and
     * the e-form notice come after these.
     */
    public void updateWarnings(SignatureStatusV5 signatureStatus, VerifyServiceResultV5 verifyResult) {
        List<String> warnings = new LinkedList<>();

        signatureStatus.getWarnings().stream().filter(w -> w.startsWith("fail:")).forEach(w -> warnings.add(translateStr(w)));
        signatureStatus.getWarnings().stream().filter(w -> w.startsWith("warn:")).forEach(w -> warnings.add(translateStr(w)));

        // Warns when the signing time did not come from a timestamp.
        if (!signatureStatus.isTimeFromTS()) {
            warnings.add(app.security.strings.SecurityStringBundles.signature.timeNotFromTimestamp() + ".");
        }

        // Looks up the documents covered by this signature, by its identifier, and adds a notice
        // if any of them is an e-form.
        if(SignUtils.getSignedDocumentsByStatus(verifyResult).get(signatureStatus.getIdentifier()).stream().anyMatch(SignUtils.EFormDocuments::isEForm)) {
            warnings.add(app.security.strings.SecurityStringBundles.signature.notificationXmlFormNotFound());
        }

        notificationList.setModel(new StringListModel(warnings));
        notificationList.setCellRenderer(new IconCellRenderer());
        attentionsPanel.setVisible(warnings.size()>0);
    }

    /*
    strips the severity prefix ("fail:" / "warn:") and ends warnings with '.' and failures with '!'
    */
    private String translateStr(String s) {

        // Splits at the first colon only, so any later colons stay in the text, and only one
        // trailing '.' or '!' is removed. For example, "fail:Cert: expired." becomes "Cert:
        // expired!". The callers pass only prefixed strings, so a colon is always present.
        int i = s.indexOf(":");
        String severity = s.substring(0, i);
        String text = s.substring(i+1);

        if (text.endsWith(".") || text.endsWith("!")) {
            text = text.substring(0, text.length()-1);
        }
        if ("warn".equals(severity)) {
            text += ".";
        } else if ("fail".equals(severity)) {
            text += "!";
        }

        return text;
    }

    /**
     * A null attachment list counts as empty. Each name is cut to its last path segment, so
     * "docs/a.pdf" is listed as "a.pdf".
     */
    private void updateAttachments(VerifyResultModel dataContext) {
        List<FilesListComponent.FileItem> fileItems = Optional.fromNullable(dataContext.getVerifyResult().getSignatureAttachments())
                .or(new LinkedList<>()).stream().map(attachment -> {
                    File file = new File(attachment.getName());
                    return new FilesListComponent.FileItem(new ByteArrayDocument(file.getName(), attachment.getData(), attachment.getMimeType()));
                }).collect(Collectors.toList());
        // The list is cleared first, so attachments from a previously verified document do not
        // remain.
        attachmentsComponent.getModel().clear();

        for (FilesListComponent.FileItem fileItem : fileItems) {
            attachmentsComponent.getModel().resolveItem(fileItem);
        }

        // The panel is emptied on every call, and the list view is re-added only when there are
        // items.
        attachmentsPanel.removeAll();
        if (!fileItems.isEmpty()) {
            attachmentsPanel.add(attachmentsComponent.getView(), BorderLayout.CENTER);
        }
        // Children changed after the panel was shown, so the layout must be recomputed and the
        // panel repainted.
        attachmentsPanel.revalidate();
        attachmentsPanel.repaint();
    }


    /**
     * VALID gives a green banner, INVALID a red one, and the two incomplete cases and
     * UNABLE_TO_VERIFY a blue one, each with its own result text. Any other status throws, and a
     * null status fails in the switch itself. The icon is set only after a known status has been
     * matched.
     */
    private void updateValidationStatus(SignatureValidationStatus status) {
        switch (status) {
            case VALID:
                titleLabel.setBackground(QConstants.GREEN);
                titleLabel.setForeground(Color.white);
                titleLabel.setText(app.bundles.StringBundles.commonStrings.verifyResultText());
                verifyResultLabel.setText(app.security.strings.SecurityStringBundles.signatureValidationStatus.valid());
                break;
            case INVALID:
                titleLabel.setBackground(QConstants.PRIMARY_RED);
                titleLabel.setForeground(Color.white);
                titleLabel.setText(app.bundles.StringBundles.commonStrings.verifyResultText());
                verifyResultLabel.setText(app.security.strings.SecurityStringBundles.signatureValidationStatus.invalid());
                break;
            case INCOMPLETE_VALIDATION:
                titleLabel.setBackground(QConstants.BLUE);
                titleLabel.setForeground(Color.white);
                titleLabel.setText(app.bundles.StringBundles.commonStrings.verifyResultText());
                verifyResultLabel.setText(app.security.strings.SecurityStringBundles.signatureValidationStatus.incompleteValidation());
                break;
            case INCOMPLETE_AUTOMATIC_VALIDATION:
                titleLabel.setBackground(QConstants.BLUE);
                titleLabel.setForeground(Color.white);
                titleLabel.setText(app.bundles.StringBundles.commonStrings.verifyResultText());
                verifyResultLabel.setText(app.security.strings.SecurityStringBundles.signatureValidationStatus.incompleteAutomaticValidation());
                break;
            case UNABLE_TO_VERIFY:
                titleLabel.setBackground(QConstants.BLUE);
                titleLabel.setForeground(Color.white);
                titleLabel.setText(app.bundles.StringBundles.commonStrings.verifyResultText());
                verifyResultLabel.setText(app.security.strings.SecurityStringBundles.signatureValidationStatus.unableToVerify());
                break;
            default:
                throw new RuntimeException("invalid signature validation status");
        }
        verifyResultLabel.setIcon(UiUtils.statusIcon(status, true));
    }

}
