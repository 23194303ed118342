/*
 * A Swing panel where the user reviews and adjusts how documents are signed. It shows the signer
 * certificate, a timestamp checkbox with a row of remaining credits, a table of sign reasons, the
 * sign place, a document count, a list of warnings and the sign button. The inner view model
 * implements SignStateModel, so state copied into it in modelChanged lands straight on the widgets
 * or in its own fields. The constructor builds the widgets, then rearranges and extends them, then
 * sets their texts from string bundles, in that order. Button clicks go to
 * SignatureSettingsController, and credits are fetched on a SwingWorker.
 */
package com.brisarex.dortara.app.implementations.views.mainpanels;

import app.controllers.SignatureSettingsController;

import app.settings.screens.ProfileComboTableController;

import com.brisarex.components.mvcpattern.JPanelView;
import com.brisarex.components.swing.BrisarexCheckbox;
import com.brisarex.components.swing.HyperlinkLabel;
import com.brisarex.components.swing.JLabelWithPopup;
import com.brisarex.components.swing.buttons.ChangeButton;
import com.brisarex.networking.TsaStatsClient;
import com.brisarex.dortara.app.implementations.models.SignSessionModel;
import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.interfaces.models.SignPlaceModel;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.app.listcomponents.FilesListComponent;
import com.brisarex.dortara.app.settings.interfaces.SignatureSettingsInterface;
import com.brisarex.dortara.app.utils.CertUtils;
import com.brisarex.dortara.app.utils.SigningProfileHolder;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.TimeStampServerInfoFactory;
import com.brisarex.dortara.app.utils.UiSettingsHelper;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.app.utils.VisualSignatureOptions;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.web.common.CreditInfo;

import app.enums.CommitmentType2;

import app.ui.Services;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXList;

/**
 * The controller type is bound through JPanelView's generics, and getController() in initEvents
 * returns it.
 */
public class SignatureSettingsPanel extends JPanelView<SignSessionModel, SignatureSettingsController> {

    /**
     * Public and final, so callers share one view model for the panel's whole life; its setters
     * change the visible widgets, not just stored values.
     */
    public final SignatureSettingsViewModel viewModel = new SignatureSettingsViewModel();

    @Override
    public void modelChanged(SignSessionModel model) {
        // Passes the session model and this panel's view model to SignSessionModel.copyState.
        // Because many view-model setters write directly to widgets, the effect of that call shows
        // up on screen at once.
        SignSessionModel.copyState(model, viewModel);
    }

    /**
     * Non-static inner class so it can reach the panel's widgets. Some properties are kept in
     * fields here. Others live only in widgets: certificate type in the reason table, sign-allowed
     * in the timestamp checkbox and visual-signature in its checkbox. Reading those always
     * reflects what the user currently sees.
     */
    public class SignatureSettingsViewModel implements SignStateModel {
        private CertificateForSignModelInterface certificate;
        private CertificateDetails certificateDetails;
        private SignPlaceModel signPlace;
        private String reasonText;
        private String contactInfo;
        private boolean qualifiedSignature;
        private boolean longTermValid;
        private SigningProfileHolder signatureOptions;

        @Override
        public CertificateForSignModelInterface getCertificate() {
            return certificate;
        }

        @Override
        public CertificateDetails getSignerModel() {
            return certificateDetails;
        }

        @Override
        public CommitmentType2 getCertificateType() {
            // Not stored in a field; the value is whatever row the reason table currently has
            // selected.
            return signReasonsComponent.getModel().getSelectedReason();
        }

        @Override
        public SignatureSettingsInterface getSettings() {
            // The settings property is not kept: this getter returns null and setSettings discards
            // its argument.
            return null;
        }

        @Override
        public SignPlaceModel getSignPlace() {
            return signPlace;
        }

        @Override
        public List<FilesListComponent.FileItem> getFiles() {
            // Each call returns a new empty list, and setFiles ignores its argument, so files
            // never pass through this model.
            return new LinkedList<>();
        }

        @Override
        public Boolean getSignAllowed() {
            // Reports whether the timestamp checkbox is ticked, so the user's latest click is what
            // callers get.
            return insertTimeStampCheckbox.isSelected();
        }

        /**
         * Creates the holder lazily on first read, so the result is never null. When the
         * visual-signature checkbox is unticked, every call replaces the holder's profile with a
         * new VisualSignatureOptions, which discards any profile set before. When it is ticked,
         * the holder comes back as it was last set.
         */
        @Override
        public SigningProfileHolder getFileSelection() {
            if (signatureOptions == null) {
                signatureOptions = new SigningProfileHolder();
            }

            // Without a visual signature, a fresh options profile is set.
            if (!isVisualSignatureInserted()) {
                signatureOptions.setProfile(new VisualSignatureOptions());
            }

            return signatureOptions;
        }

        /**
         * Reads the checkbox itself, so the value changes as soon as the user clicks it.
         */
        public Boolean isVisualSignatureInserted() {
            return insertVisualSignatureCheckbox.isSelected();
        }

        /**
         * The argument is unboxed for setSelected, so it must not be null.
         */
        public void setVisualSignatureInserted(Boolean visualSignatureInserted) {
            insertVisualSignatureCheckbox.setSelected(visualSignatureInserted);
        }

        @Override
        public String getSignatureFormat() {
            // Returns the string last passed to setSignatureFormat, or null if none was passed.
            return reasonText;
        }

        @Override
        public String getOutputPath() {
            // Returns the string last passed to setOutputPath, or null if none was passed.
            return contactInfo;
        }

        @Override
        public Boolean getAutoVerify() {
            // Backed by a primitive field, so it reads false until a value is set.
            return qualifiedSignature;
        }

        @Override
        public Boolean getAutoSign() {
            // Backed by a primitive field, so it reads false until a value is set.
            return longTermValid;
        }

        @Override
        public Date getSigningDate() {
            // Returns the current time on each call. setSigningDate ignores its argument, so the
            // date cannot be fixed from outside.
            return new Date();
        }

        @Override
        public void setCertificate(CertificateForSignModelInterface certificate) {
            // The certificate is stored first and then rendered. Name and issuer are wrapped in
            // html tags so the JLabel renders them as HTML. The validity date is formatted as UTC,
            // and the details link is enabled only while a certificate is present. Passing null
            // blanks all four value labels and disables the link.
            this.certificate = certificate;

            if (certificate != null) {
                certificateNameValue.setText("<html>" + certificate.getCertificate().getCommonName() + "</html>");
                certificateTypeValue.setText(CertUtils.describeCertificateType(certificate.getCertificate().getParsedCertificate(), true));
                certificateValidToValue.setText(UiUtils.formatDateTimeUtc(certificate.getCertificate().getParsedCertificate().getValidity().getDate()));
                issuerValue.setText("<html>" + certificate.getCertificate().getIssuer() + "</html>");
                showDetailsLabel.setEnabled(true);
            } else {
                certificateNameValue.setText("");
                certificateTypeValue.setText("");
                certificateValidToValue.setText("");
                issuerValue.setText("");
                showDetailsLabel.setEnabled(false);
            }
        }

        @Override
        public void setSignerModel(CertificateDetails certificateDetails) {
            // Only stored; nothing in the panel displays these details.
            this.certificateDetails = certificateDetails;
        }

        @Override
        public void setCertificateType(CommitmentType2 signReason) {
            // A non-null reason is selected by its string id in the table model. Null deselects
            // any row by setting row -1 on the view.
            if (signReason != null) {
                signReasonsComponent.getModel().selectById(signReason.getIdAsString());
            } else {
                signReasonsComponent.getView().setSelectedRow(-1);
            }
        }

        @Override
        public void setSettings(SignatureSettingsInterface settings) {
        }

        @Override
        public void setSignPlace(SignPlaceModel signPlace) {
            // The model is always stored, but its text is shown only when getInsertSignPlace is
            // TRUE. Boolean.TRUE.equals also treats a null flag as false, so the field is then
            // cleared.
            this.signPlace = signPlace;

            if (signPlace != null && Boolean.TRUE.equals(signPlace.getInsertSignPlace())) {
                signPlaceValue.setText(signPlace.toString());
            } else {
                signPlaceValue.setText("");
            }
        }

        @Override
        public void setFiles(List<FilesListComponent.FileItem> files) {
        }

        @Override
        public void setSignAllowed(Boolean timeStampInserted) {
            // setSelected does not fire an ActionEvent, so the checkbox's own listener does not
            // run. updateCreditsRow is therefore called here to keep the credits row in step. The
            // argument is unboxed and must not be null.
            insertTimeStampCheckbox.setSelected(timeStampInserted);
            updateCreditsRow();
        }

        @Override
        public void setFileSelection(SigningProfileHolder signatureOptions) {
            // Stored as given, but getFileSelection may still replace its profile when the
            // visual-signature checkbox is off.
            this.signatureOptions = signatureOptions;
        }

        @Override
        public void setSignatureFormat(String reasonText) {
            this.reasonText = reasonText;
        }

        @Override
        public void setOutputPath(String contactInfo) {
            this.contactInfo = contactInfo;
        }

        @Override
        public void setAutoVerify(Boolean qualifiedSignature) {
            // The Boolean argument is unboxed into a primitive field, so null is not accepted.
            this.qualifiedSignature = qualifiedSignature;
        }

        @Override
        public void setAutoSign(Boolean longTermValid) {
            // The Boolean argument is unboxed into a primitive field, so null is not accepted.
            this.longTermValid = longTermValid;
        }

        @Override
        public void setSigningDate(Date currentDate) {

        }
    }

    /**
     * Created in customInitComponents and null before then; its view sits in signReasonsPanel and
     * its model holds the selected reason.
     */
    private ProfileComboTableController signReasonsComponent;

    // Inline credits info row under the checkbox.
    private JPanel creditsRow;
    /**
     * Shows the remaining credits text, which reads as an ellipsis while a fetch runs, as a
     * question mark after a failure, and as bold formatted credits after success.
     */
    private JLabel remainingCreditsLabel;
    /**
     * Hidden until a fetch succeeds; clicking it opens the credits dialog for lastCreditsInfo.
     */
    private HyperlinkLabel creditsDetailsLink;
    /**
     * The result of the latest fetch. It is reset to null when a fetch starts and stays null if
     * the fetch fails, which is what the link's click handler checks.
     */
    private CreditInfo lastCreditsInfo;

    /**
     * Order matters: customInitComponents moves and extends widgets created by initComponents, and
     * initResourceBundles then overwrites their design-time texts.
     */
    public SignatureSettingsPanel() {
        initComponents();

        customInitComponents();

        initResourceBundles();
    }

    public void updateAndShowWarningForEmbeddedFilesInPdfDocument(String warningMessage) {
        // Swaps in a one-item list model holding the warning and an icon renderer, then reveals
        // the attentions panel, which customInitComponents hid at start.
        notificationList.setModel(new StringListModel(List.of(warningMessage)));
        notificationList.setCellRenderer(new IconCellRenderer());
        attentionsPanel.setVisible(true);
    }

    public void deleteAndHideWarningForEmbeddedFilesInPdfDocument() {
        // Leaves a single empty item in the list rather than an empty model, and hides the panel
        // again.
        notificationList.setModel(new StringListModel(List.of("")));
        attentionsPanel.setVisible(false);
    }

    private void customInitComponents() {
        // Hide documents panel by default.
        documentsPanel.setVisible(false);

        signReasonsComponent = new ProfileComboTableController();
        // signReasonsPanel uses a BorderLayout set in initComponents, so the reason table fills
        // the whole panel.
        signReasonsPanel.add(signReasonsComponent.getView(), BorderLayout.CENTER);

        attentionsPanel.setVisible(false);

        // Must run after initComponents because it takes the timestamp checkbox out of the grid
        // and wraps it.
        initCreditsRow();
    }

    // Inserts a credits info row directly under the timestamp checkbox in the existing GridBagLayout.
    private void initCreditsRow() {
        // The 4-pixel top border sets the credits text slightly apart from the checkbox above it.
        remainingCreditsLabel = new JLabel();
        remainingCreditsLabel.setFont(getFont());
        remainingCreditsLabel.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));

        creditsDetailsLink = new HyperlinkLabel(app.common.strings.StringBundles.actions.showDetails());
        creditsDetailsLink.setFont(getFont());

        // Left-aligned flow with an 8-pixel gap between the label and the link. The row starts
        // hidden and only updateCreditsRow shows it.
        creditsRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        creditsRow.setOpaque(false);
        creditsRow.add(remainingCreditsLabel);
        creditsRow.add(creditsDetailsLink);
        creditsRow.setVisible(false);

        // Build a wrapper that holds the checkbox and the credits row and lay it out in the
        // same grid cell as the timestamp checkbox.
        // The checkbox is already added in initComponents() — we move it into the wrapper.
        remove(insertTimeStampCheckbox);

        // A vertical BoxLayout stacks the checkbox over the credits row. Both get LEFT_ALIGNMENT
        // so they line up at the left edge instead of centering.
        JPanel timeStampWrapper = new JPanel();
        timeStampWrapper.setOpaque(false);
        timeStampWrapper.setLayout(new BoxLayout(timeStampWrapper, BoxLayout.Y_AXIS));
        insertTimeStampCheckbox.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        creditsRow.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        timeStampWrapper.add(insertTimeStampCheckbox);
        timeStampWrapper.add(creditsRow);

        // These constraints repeat the checkbox's own from initComponents: row 1, two columns
        // wide, horizontal fill and 8-pixel top and bottom insets. The grid therefore looks the
        // same, except that the credits row can open beneath the checkbox.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(8, 0, 8, 0);
        add(timeStampWrapper, gbc);

        // Wire checkbox click → show/hide credits row.
        SwingEventHandlers.addButtonActionListener(insertTimeStampCheckbox, evt -> updateCreditsRow());

        // Wire hyperlink → show credits dialog.
        SwingEventHandlers.addButtonActionListener(creditsDetailsLink, (ActionListener) evt -> {
            // While a fetch is running, or after it failed, lastCreditsInfo is null and a click
            // does nothing.
            if (lastCreditsInfo != null) {
                UiSettingsHelper.showCreditsDialog(SignatureSettingsPanel.this, lastCreditsInfo);
            }
        });
    }

    /**
     * Chooses one of three outcomes. With the checkbox unticked, the row is hidden. With it ticked
     * but no settings, or a timestamp user name that TsaStatsClient.isTsaUrl rejects, the row is
     * also hidden. Otherwise the row is shown at once with an ellipsis and the credits are fetched
     * in the background. Each call starts its own worker and none is cancelled, so whichever
     * finishes last sets the label.
     */
    public void updateCreditsRow() {
        if (!insertTimeStampCheckbox.isSelected()) {
            creditsRow.setVisible(false);
            return;
        }
        // Settings are reloaded on every call, so a changed timestamp configuration takes effect
        // the next time the checkbox is toggled.
        var settings = UiSettingsHelper.loadSettings();
        boolean visible = settings != null && TsaStatsClient.isTsaUrl(settings.getTimeStampUserName());
        if (!visible) {
            creditsRow.setVisible(false);
            return;
        }
        // Show the row, then fetch live credits info in a background thread.
        lastCreditsInfo = null;
        creditsDetailsLink.setVisible(false);
        remainingCreditsLabel.setText(app.bundles.StringBundles.commonStrings.remainingCreditsText() + ": …");
        creditsRow.setVisible(true);
        // Changing visibility alters the layout, so the panel is revalidated and repainted.
        revalidate();
        repaint();

        // Read on the event thread before the worker starts; the worker only uses these captured
        // values.
        var serviceSettings = AppSettingsAccessor.getServiceSettings();
        var networkSettings = serviceSettings.getNetworkRunEntitySettings();
        // doInBackground runs off the event thread so the network call does not freeze the UI, and
        // done runs back on the event thread where the widgets may be touched.
        new SwingWorker<CreditInfo, Void>() {
            @Override
            protected CreditInfo doInBackground() throws Exception {
                var serverInfo = TimeStampServerInfoFactory.buildServerInfo(settings, null);
                return new TsaStatsClient().fetchStats(serverInfo, networkSettings);
            }

            @Override
            protected void done() {
                try {
                    // get() rethrows any failure from doInBackground. That failure, and any
                    // exception raised while formatting the result, falls to the catch block,
                    // which shows a question mark and keeps the link hidden.
                    lastCreditsInfo = get();
                    String formattedCredits = UiSettingsHelper.formatCredits(
                            lastCreditsInfo.getRemainingCredits(), lastCreditsInfo.isUnlimited());
                    remainingCreditsLabel.setText("<html>" + app.bundles.StringBundles.commonStrings.remainingCreditsText()
                            + ": <b>" + formattedCredits + "</b></html>");
                    creditsDetailsLink.setVisible(true);
                } catch (Exception ex) {
                    remainingCreditsLabel.setText(app.bundles.StringBundles.commonStrings.remainingCreditsText() + ": ?");
                    creditsDetailsLink.setVisible(false);
                }
                revalidate();
                repaint();
            }
        }.execute();
    }

    /**
     * Overwrites the texts initComponents set with texts from the string bundles, and adds the
     * titled border to the certificate panel.
     */
    private void initResourceBundles() {
        signCertificatePanel.setBorder(BorderFactory.createTitledBorder(app.security.strings.SecurityStringBundles.certificate.signerCertificate()));
        ((TitledBorder) signCertificatePanel.getBorder()).setTitleFont(UiUtils.boldFont.get());
        certNameLabel.setText(app.security.strings.SecurityStringBundles.certificate.certificate() + ":");
        certTypeLabel.setText(app.security.strings.SecurityStringBundles.certificate.certificateType() + ":");
        issuerLabel.setText(Services.securityStrings.certificate.issuer() + ":");
        validToLabel.setText(Services.securityStrings.commonSecurityAttribute.validTo() + ":");
        showDetailsLabel.setText(app.common.strings.StringBundles.actions.showDetails());
        signReasonLabel.setText(app.bundles.StringBundles.commonStrings.signReasonText() + ":");
        signPlaceLabel.setText(app.bundles.StringBundles.commonStrings.signPlaceText() + ":");
        signButton.setText(app.bundles.StringBundles.signatureActionBundle.sign());
        signButton.setIcon(Services.icons.penWhiteIcon24());
        insertTimeStampCheckbox.setText(app.bundles.StringBundles.signProfileBundle.insertTS());
        insertVisualSignatureCheckbox.setText(app.bundles.StringBundles.visualSignatureSettingsBundle.insertVisualSignature());
        signButton.setToolTipText(app.bundles.StringBundles.signatureActionBundle.sign());
        insertTimeStampCheckbox.setToolTipText(app.bundles.StringBundles.signProfileBundle.insertTS());
        changeCertificateButton.setToolTipText(app.bundles.StringBundles.hintStrings.documentSignChangeCertificateButton());
        showDetailsLabel.setToolTipText(app.common.strings.StringBundles.actions.showDetails());
        signReasonLabel.setToolTipText(app.bundles.StringBundles.hintStrings.documentSignReasonLabel());
        documentsToSignLabel.setText(app.bundles.StringBundles.commonStrings.documentsToSign() + ":");

        // Runs last so the styling applies to the button after its text and icon are set.
        UiUtils.styleButton(signButton);
    }

    @Override
    protected void initEvents() {
        // Four widgets are routed to controller methods here. The timestamp checkbox and the
        // credits link are wired in initCreditsRow without the controller. The visual-signature
        // checkbox also keeps the listener added in initComponents.
        SwingEventHandlers.addButtonActionHandler(insertVisualSignatureCheckbox, getController(), SignatureSettingsController::applyDefaultSignature);
        SwingEventHandlers.addButtonActionHandler(changeCertificateButton, getController(), SignatureSettingsController::chooseDefaultCertificate);
        SwingEventHandlers.addButtonActionHandler(showDetailsLabel, getController(), SignatureSettingsController::showCertificateDetails);
        SwingEventHandlers.addButtonActionHandler(changeSignPlaceButton, getController(), SignatureSettingsController::applySignPlace);
    }

    public void lockTimeStampEditing() {
        // Only the checkbox is disabled; setSignAllowed can still change its state and refresh the
        // credits row.
        insertTimeStampCheckbox.setEnabled(false);
    }

    /**
     * Exposes widgets and the credits result so code outside the panel can read or change them
     * directly.
     */
    public ProfileComboTableController getSignReasonsComponent() {
        return signReasonsComponent;
    }

    public JButton getSignButton() {
        return signButton;
    }

    public JPanel getDocumentsPanel(){
        return documentsPanel;
    }

    public JXList getNotificationList() {
        return notificationList;
    }

    public JPanel getAttentionsPanel() {
        return attentionsPanel;
    }

    public JLabel getSignPlaceLabel() {
        return signPlaceLabel;
    }

    public JLabel getSignReasonLabel() {
        return signReasonLabel;
    }

    public JPanel getSignReasonsPanel() {
        return signReasonsPanel;
    }

    public JCheckBox getInsertTimeStampCheckbox() {
        return insertTimeStampCheckbox;
    }

    public CreditInfo getLastCreditsInfo() {
        return lastCreditsInfo;
    }

    public JButton getChangeSignPlaceButton() {
        return changeSignPlaceButton;
    }

    public JTextField getSignPlaceValue() {
        return signPlaceValue;
    }

    public JCheckBox getInsertVisualSignatureCheckbox() {
        return insertVisualSignatureCheckbox;
    }

    public void setNumberOfDocumentsToSignLabel(int numberOfDocumentsToSign) {
        // Shows the count as plain digits, for example 3 as "3"; no range check is made.
        this.numberOfDocumentsToSignLabel.setText(String.valueOf(numberOfDocumentsToSign));
    }

    /**
     * Builds every widget and lays out the main grid. Rows 0 to 9 hold, in turn: the certificate
     * panel, the timestamp checkbox, the visual-signature checkbox, the reason label, the reason
     * table, the place label, the place field with its button, the documents panel, the verify
     * panel and the sign button.
     */
    private void initComponents() {

        signCertificatePanel = new JPanel();
        certNameLabel = new JLabel();
        certTypeLabel = new JLabel();
        validToLabel = new JLabel();
        certificateNameValue = new JLabelWithPopup();
        certificateTypeValue = new JLabelWithPopup();
        certificateValidToValue = new JLabelWithPopup();
        showDetailsLabel = new HyperlinkLabel();
        changeCertificateButton = new ChangeButton();
        issuerLabel = new JLabel();
        issuerValue = new JLabel();
        insertTimeStampCheckbox = new BrisarexCheckbox();
        insertVisualSignatureCheckbox = new BrisarexCheckbox();
        signReasonLabel = new JLabel();
        signReasonsPanel = new JPanel();
        signPlaceLabel = new JLabel();
        signPlaceValue = new JTextField();
        changeSignPlaceButton = new ChangeButton();
        documentsPanel = new JPanel();
        jPanel1 = new JPanel();
        documentsToSignLabel = new JLabel();
        numberOfDocumentsToSignLabel = new JLabel();
        verifyPanel = new JPanel();
        attentionsPanel = new JPanel();
        notificationLabel = new JLabel();
        jScrollPane3 = new JScrollPane();
        notificationList = new JXList();
        signButton = new JButton();

        // Set before the children are built because they copy it through getFont().
        setFont(UiUtils.defaultFont.get());
        setMaximumSize(new Dimension(0, 0));
        setMinimumSize(new Dimension(0, 500));
        setPreferredSize(new Dimension(500, 470));
        setLayout(new GridBagLayout());

        // Inner grid: labels in column 0 for rows 0 to 3, values spanning columns 1 and 2, the
        // change button anchored to the bottom right and the details link in row 4 at the bottom
        // left.
        signCertificatePanel.setFont(UiUtils.boldFont.get());
        signCertificatePanel.setMinimumSize(new Dimension(161, 143));
        signCertificatePanel.setPreferredSize(new Dimension(159, 143));
        signCertificatePanel.setLayout(new GridBagLayout());

        certNameLabel.setFont(getFont());
        certNameLabel.setText("Meno:");
        // ipadx and ipady enlarge each label's minimum size, by 13 and 7 pixels, which spaces the
        // label column and its rows.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 13;
        gridBagConstraints.ipady = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        signCertificatePanel.add(certNameLabel, gridBagConstraints);

        certTypeLabel.setFont(getFont());
        certTypeLabel.setText("Typ:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 13;
        gridBagConstraints.ipady = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        signCertificatePanel.add(certTypeLabel, gridBagConstraints);

        validToLabel.setFont(getFont());
        validToLabel.setText("Platný do:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 13;
        gridBagConstraints.ipady = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        signCertificatePanel.add(validToLabel, gridBagConstraints);

        certificateNameValue.setFont(UiUtils.boldFont.get());
        certificateNameValue.setText("<html>CERTIFICATE NAME</html>");
        // Passing null to the size setters lets the label size itself from its current text again.
        certificateNameValue.setMaximumSize(null);
        certificateNameValue.setMinimumSize(null);
        certificateNameValue.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // weightx 1.0 gives the value columns the extra width, so the label column stays at its
        // padded size.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 2, 0, 16);
        signCertificatePanel.add(certificateNameValue, gridBagConstraints);

        certificateTypeValue.setFont(UiUtils.boldFont.get());
        certificateTypeValue.setText("CERTIFICATE TYPE");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 2, 0, 16);
        signCertificatePanel.add(certificateTypeValue, gridBagConstraints);

        certificateValidToValue.setFont(UiUtils.boldFont.get());
        certificateValidToValue.setText("VALID TO DATE");
        certificateValidToValue.setMaximumSize(null);
        certificateValidToValue.setMinimumSize(null);
        certificateValidToValue.setPreferredSize(null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 2, 0, 16);
        signCertificatePanel.add(certificateValidToValue, gridBagConstraints);

        // This text and the link's tooltip are replaced in initResourceBundles.
        showDetailsLabel.setText("Zobraziť podrobnosti");
        showDetailsLabel.setFont(getFont());
        showDetailsLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        // weighty 1.0 together with the SOUTHWEST anchor pushes the link to the bottom of the
        // certificate panel.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 4, 0);
        signCertificatePanel.add(showDetailsLabel, gridBagConstraints);

        changeCertificateButton.setFont(getFont());
        changeCertificateButton.setText("Zmeniť");
        changeCertificateButton.setMinimumSize(new Dimension(77, 31));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        // Spanning two rows with a SOUTHEAST anchor places the button at the bottom right of the
        // certificate panel.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 4, 4);
        signCertificatePanel.add(changeCertificateButton, gridBagConstraints);

        issuerLabel.setFont(getFont());
        issuerLabel.setText("Vydavateľ:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 13;
        gridBagConstraints.ipady = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        signCertificatePanel.add(issuerLabel, gridBagConstraints);

        issuerValue.setFont(UiUtils.boldFont.get());
        issuerValue.setText("CERTIFICATE ISSUER");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 2, 0, 16);
        signCertificatePanel.add(issuerValue, gridBagConstraints);

        GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 0;
        gridBagConstraints_1.gridwidth = 2;
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.weightx = 1.0;
        gridBagConstraints_1.insets = new Insets(0, 0, 8, 0);
        // Row 0 of the outer grid; the 8-pixel bottom inset separates the certificate panel from
        // the timestamp row.
        add(signCertificatePanel, gridBagConstraints_1);

        insertTimeStampCheckbox.setFont(getFont());
        insertTimeStampCheckbox.setText("vložiť časovú pečiatku");
        insertTimeStampCheckbox.setMargin(new Insets(2, 1, 2, 2));
        gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 1;
        gridBagConstraints_1.gridwidth = 2;
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.weightx = 1.0;
        gridBagConstraints_1.insets = new Insets(8, 0, 8, 0);
        // Placed at row 1 for now; initCreditsRow removes it and puts it back inside a wrapper in
        // the same cell.
        add(insertTimeStampCheckbox, gridBagConstraints_1);

        insertVisualSignatureCheckbox.setFont(getFont());
        insertVisualSignatureCheckbox.setLabel("vložiť vizuálny podpis");
        insertVisualSignatureCheckbox.setMargin(new Insets(2, 1, 2, 2));
        // Hidden from the start, and nothing in this panel shows it, so getFileSelection reads it
        // as unticked unless a caller ticks it.
        insertVisualSignatureCheckbox.setVisible(false);
        // The handler method is empty; the controller reaction to clicks comes from initEvents.
        insertVisualSignatureCheckbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                insertVisualSignatureCheckboxActionPerformed(evt);
            }
        });
        gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 2;
        gridBagConstraints_1.gridwidth = 2;
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.weightx = 1.0;
        gridBagConstraints_1.insets = new Insets(8, 0, 8, 0);
        add(insertVisualSignatureCheckbox, gridBagConstraints_1);

        signReasonLabel.setFont(getFont());
        signReasonLabel.setText("Dôvod podpisu:");
        signReasonLabel.setMaximumSize(null);
        signReasonLabel.setMinimumSize(null);
        signReasonLabel.setPreferredSize(null);
        gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 3;
        gridBagConstraints_1.gridwidth = 2;
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.weightx = 1.0;
        gridBagConstraints_1.insets = new Insets(8, 0, 0, 0);
        add(signReasonLabel, gridBagConstraints_1);

        // BorderLayout so customInitComponents can place the reason table in CENTER.
        signReasonsPanel.setLayout(new BorderLayout());
        gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 4;
        gridBagConstraints_1.gridwidth = 2;
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.weightx = 1.0;
        gridBagConstraints_1.insets = new Insets(8, 0, 8, 0);
        add(signReasonsPanel, gridBagConstraints_1);

        signPlaceLabel.setFont(getFont());
        signPlaceLabel.setText("Miesto podpisu:");
        gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 5;
        gridBagConstraints_1.gridwidth = 2;
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.weightx = 1.0;
        gridBagConstraints_1.insets = new Insets(8, 0, 0, 0);
        add(signPlaceLabel, gridBagConstraints_1);

        // Read-only; the place changes only through changeSignPlaceButton and setSignPlace.
        signPlaceValue.setEditable(false);
        signPlaceValue.setFont(getFont());
        signPlaceValue.setText("Vzorová firma, Hlavná 1, 00000 Mesto");
        // With the caret at 0, a long place text shows from its beginning.
        signPlaceValue.setCaretPosition(0);
        signPlaceValue.setMaximumSize(null);
        signPlaceValue.setMinimumSize(null);
        signPlaceValue.setPreferredSize(null);
        gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 6;
        // Only column 0 with weightx 1.0, so the field takes the spare width and the change button
        // keeps its own size in column 1.
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.weightx = 1.0;
        gridBagConstraints_1.insets = new Insets(8, 0, 8, 4);
        add(signPlaceValue, gridBagConstraints_1);

        changeSignPlaceButton.setFont(getFont());
        changeSignPlaceButton.setText("Zmeniť");
        gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 1;
        gridBagConstraints_1.gridy = 6;
        gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.insets = new Insets(8, 4, 8, 0);
        add(changeSignPlaceButton, gridBagConstraints_1);

        documentsPanel.setLayout(new BorderLayout());

        jPanel1.setLayout(new GridBagLayout());

        documentsToSignLabel.setHorizontalAlignment(SwingConstants.LEFT);
        documentsToSignLabel.setText("Dokumenty na podpis:");
        documentsToSignLabel.setToolTipText("");
        documentsToSignLabel.setVerticalAlignment(SwingConstants.TOP);
        documentsToSignLabel.setAlignmentX(1.0F);
        documentsToSignLabel.setAlignmentY(1.0F);
        documentsToSignLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        documentsToSignLabel.setVerticalTextPosition(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 8, 0);
        jPanel1.add(documentsToSignLabel, gridBagConstraints);

        numberOfDocumentsToSignLabel.setHorizontalAlignment(SwingConstants.LEFT);
        numberOfDocumentsToSignLabel.setText("0");
        numberOfDocumentsToSignLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        numberOfDocumentsToSignLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 8, 0);
        jPanel1.add(numberOfDocumentsToSignLabel, gridBagConstraints);
        numberOfDocumentsToSignLabel.getAccessibleContext().setAccessibleName("");

        documentsPanel.add(jPanel1, BorderLayout.NORTH);

        // weighty 1.0 would give this row the spare height, but while the panel is hidden
        // GridBagLayout skips it.
        GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
        gridBagConstraints_2.gridx = 0;
        gridBagConstraints_2.gridy = 7;
        gridBagConstraints_2.gridwidth = 2;
        gridBagConstraints_2.fill = GridBagConstraints.BOTH;
        gridBagConstraints_2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_2.weightx = 1.0;
        gridBagConstraints_2.weighty = 1.0;
        gridBagConstraints_2.insets = new Insets(8, 0, 8, 0);
        add(documentsPanel, gridBagConstraints_2);

        verifyPanel.setLayout(new BorderLayout());

        // A width of Integer.MAX_VALUE leaves the width unbounded while the height is capped at
        // 120 pixels.
        attentionsPanel.setMaximumSize(new Dimension(2147483647, 120));
        attentionsPanel.setMinimumSize(new Dimension(64, 44));
        attentionsPanel.setPreferredSize(new Dimension(420, 120));
        attentionsPanel.setLayout(new BorderLayout());

        notificationLabel.setText("Upozornenia:");
        notificationLabel.setIconTextGap(0);
        attentionsPanel.add(notificationLabel, BorderLayout.PAGE_START);

        jScrollPane3.setPreferredSize(new Dimension(258, 65));
        // The list sits in a scroll pane so long warnings can be scrolled inside the 120-pixel
        // panel.
        jScrollPane3.setViewportView(notificationList);

        attentionsPanel.add(jScrollPane3, BorderLayout.CENTER);

        verifyPanel.add(attentionsPanel, BorderLayout.CENTER);

        gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 8;
        gridBagConstraints_1.gridwidth = 2;
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        add(verifyPanel, gridBagConstraints_1);

        signButton.setFont(UiUtils.boldFont.get());
        // Text, icon and tooltip are set in initResourceBundles.
        signButton.setText("signText");
        signButton.setIconTextGap(10);
        signButton.setMaximumSize(null);
        // A preferred width of 0 lets the HORIZONTAL fill decide the width, while the height stays
        // fixed at 48.
        signButton.setMinimumSize(new Dimension(0, 48));
        signButton.setPreferredSize(new Dimension(0, 48));
        gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 9;
        gridBagConstraints_1.gridwidth = 2;
        gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.weightx = 1.0;
        // A small weighty lets the button's row take spare height when the documents panel is
        // hidden; the 32-pixel top inset sets it apart from the rows above.
        gridBagConstraints_1.weighty = 0.1;
        gridBagConstraints_1.insets = new Insets(32, 0, 0, 0);
        add(signButton, gridBagConstraints_1);
    }

    /**
     * All widget fields are assigned in initComponents, which the constructor calls first, so they
     * are not null by the time any other method uses them.
     */
    private JPanel attentionsPanel;
    private JLabel certNameLabel;
    private JLabel certTypeLabel;
    private JLabel certificateNameValue;
    private JLabel certificateTypeValue;
    private JLabel certificateValidToValue;
    private JButton changeCertificateButton;
    private JButton changeSignPlaceButton;
    private JPanel documentsPanel;
    private JLabel documentsToSignLabel;
    private JCheckBox insertTimeStampCheckbox;
    private JCheckBox insertVisualSignatureCheckbox;
    private JLabel issuerLabel;
    private JLabel issuerValue;
    private JPanel jPanel1;
    private JScrollPane jScrollPane3;
    private JLabel notificationLabel;
    private JXList notificationList;
    private JLabel numberOfDocumentsToSignLabel;
    /**
     * Declared as JXHyperlink but created as HyperlinkLabel, which therefore must be a subtype of
     * it.
     */
    private JXHyperlink showDetailsLabel;
    private JButton signButton;
    private JPanel signCertificatePanel;
    private JLabel signPlaceLabel;
    private JTextField signPlaceValue;
    private JLabel signReasonLabel;
    private JPanel signReasonsPanel;
    private JLabel validToLabel;
    private JPanel verifyPanel;

    private void insertVisualSignatureCheckboxActionPerformed(ActionEvent evt) {
    }
}
