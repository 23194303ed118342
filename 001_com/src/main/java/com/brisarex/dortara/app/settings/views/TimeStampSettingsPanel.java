/*
 * Builds a Swing form for time-stamp server settings and keeps the settings values only in its
 * widgets. The nested SettingsViewModel implements TimeStampSettingsInterface by reading and
 * writing the text fields, radio buttons and check box directly. modelChanged pushes incoming data
 * through those setters, and anyone reading the getters sees what is currently on screen. The
 * constructor builds the layout first, then adds icons and the name-and-password listener, then
 * replaces the hard-coded label texts from string bundles. initEvents routes the card radio button
 * and the two browse buttons to the controller, while the enabled state of the certificate-file
 * controls depends on both the manual radio button and the name-and-password check box.
 */
package com.brisarex.dortara.app.settings.views;

import app.bundles.StringBundles;

import app.settings.controllers.TimeStampSettingsController;

import app.ui.Services;

import com.brisarex.common.QConstants;
import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.components.mvcpattern.JPanelView;
import com.brisarex.components.swing.BrisarexRadioButton;
import com.brisarex.components.swing.buttons.BrowseButton;
import com.brisarex.components.swing.buttons.CancelButton;
import com.brisarex.components.swing.buttons.SaveButton;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.settings.models.TimeStampModel;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Typed by the settings interface and the controller; getController(), used in initEvents, comes
 * from JPanelView.
 */
public class TimeStampSettingsPanel extends JPanelView<TimeStampSettingsInterface, TimeStampSettingsController> {
    private ButtonGroup buttonGroup1;
    /**
     * Public and final so callers can read and write the form through the interface. It is created
     * by the field initializer, which runs before the constructor body, so calling any of its
     * methods before initComponents has run would dereference null widget fields.
     */
    public final SettingsViewModel viewModel = new SettingsViewModel();
    private JButton browseCertificateButton;
    private JButton browsePrivacyKeyButton;
    private JButton cancelButton;
    private JRadioButton cardCertRadioButton;
    private JLabel certIconLabel;
    private JLabel certificateLocationLabel;
    private JTextField certificateLocationValue;
    private JLabel addressLabel;
    private JLabel timeServerLabel;
    /**
     * timeServerValue is the field on the address row (grid row 2), and it is what
     * getTimeStampUserName reads and setTimeStampUserName writes.
     */
    private JLabel requiredItemLabel;    private JTextField timeServerValue;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JLabel keyIconLabel;
    /**
     * Empty label placed in the last grid row with weighty 1.0, so it absorbs spare vertical space
     * and keeps the form rows packed at the top.
     */
    private JLabel labelVytlacacHore;
    private JRadioButton manualCertRadioButton;
    /**
     * Field beside the preset-name label on row 0; the view model reads and writes it as the
     * server URL.
     */
    private JTextField nameValue;
    private JLabel policyOidLabel;    private JTextField policyOidValue;
    private JLabel presetNameLabel;
    private JLabel privacyKeyLocationLabel;
    private JTextField privacyKeyValue;
    private JButton saveButton;
    /**
     * usernameValue and passwordValue are created but never added to a container; they only hold
     * what the credentials dialog accepted and what the view model reads or sets.
     */
    private JCheckBox userPassCheckBox;
    private JTextField usernameValue;
    private JPasswordField passwordValue;

    @Override
    public void modelChanged(TimeStampSettingsInterface data) {
        // Passes the incoming data and viewModel to TimeStampModel.copyTimeStamp. Because
        // viewModel's setters write straight into the widgets, the panel keeps no separate copy of
        // the values.
        TimeStampModel.copyTimeStamp(data, viewModel);
    }

    /**
     * Non-static inner class so its methods can reach the panel's private widgets. Each getter
     * reads a widget at call time and each setter writes to one, with no cached state in between.
     */
    public final class SettingsViewModel extends BaseObservableModel<String> implements TimeStampSettingsInterface {

        @Override
        public String getTimeStampServerUrl() {
            // Reads nameValue, the field on the preset-name row.
            return nameValue.getText();
        }

        @Override
        public String getTimeStampUserName() {
            // Reads timeServerValue, the field on the address row.
            return timeServerValue.getText();
        }

        @Override
        public boolean isTimeStampAuthRequired() {
            // True exactly when the card radio button is selected, false otherwise.
            return cardCertRadioButton.isSelected();
        }

        @Override
        public String getTimeStampPassword() {
            // Reads policyOidValue, the field on the policy OID row.
            return policyOidValue.getText();
        }

        /**
         * Returns the text of passwordValue as a new String; getTimeStampProxyHost reads the same
         * field, so both return equal strings.
         */
        @Override
        public String getTimeStampCertificatePath() {
            // The password of the user name and password authentication (see getTimeStampLoginPassword).
            return new String(passwordValue.getPassword());
        }

        @Override
        public String getTimeStampCertificatePassword() {
            // Reads certificateLocationValue, the field in the certificate-location row.
            return certificateLocationValue.getText();
        }

        @Override
        public String getTimeStampPolicy() {
            // Reads privacyKeyValue, the field in the private-key-location row.
            return privacyKeyValue.getText();
        }

        @Override
        public void setTimeStampServerUrl(String timeStampServerUrl) {
            // Writes into the same nameValue field that getTimeStampServerUrl reads.
            nameValue.setText(timeStampServerUrl);
        }

        @Override
        public void setTimeStampUserName(String timeStampUserName) {
            timeServerValue.setText(timeStampUserName);
        }

        @Override
        public void setTimeStampAuthRequired(boolean timeStampAuthRequired) {
            // True selects the card radio button and false selects the manual one. Changing the
            // selection also fires the manual button's change listener, which recomputes the
            // file-field enablement from that radio button alone.
            if (timeStampAuthRequired) {
                cardCertRadioButton.setSelected(true);
                manualCertRadioButton.setSelected(false);
            } else {
                cardCertRadioButton.setSelected(false);
                manualCertRadioButton.setSelected(true);
            }
        }

        @Override
        public void setTimeStampPassword(String timeStampPassword) {
            policyOidValue.setText(timeStampPassword);
        }

        @Override
        public void setTimeStampCertificatePath(String timeStampCertificatePath) {
            // Maps null to an empty string before writing, so passwordValue is blanked rather than
            // handed null.
            passwordValue.setText(timeStampCertificatePath != null ? timeStampCertificatePath : "");
        }

        @Override
        public void setTimeStampCertificatePassword(String password) {
            certificateLocationValue.setText(password);
        }

        @Override
        public String getTimeStampAuthMethod() {
            // Returns the fixed marker "USERNAME_PASSWORD" when the box is ticked and null
            // otherwise, so null means no name-and-password authentication.
            return userPassCheckBox.isSelected() ? "USERNAME_PASSWORD" : null;
        }

        @Override
        public void setTimeStampPolicy(String policy) {
            privacyKeyValue.setText(policy);
        }

        @Override
        public String getTimeStampHashAlgorithm() {
            return usernameValue.getText();
        }

        @Override
        public void setTimeStampAuthMethod(String authMethod) {
            // equals is called on the constant, so a null authMethod unticks the box instead of
            // throwing, and only that exact string ticks it. setSelected fires no action event, so
            // the credentials dialog is not shown. updateAuthEnabledState is therefore called here
            // to bring the other controls in line.
            userPassCheckBox.setSelected("USERNAME_PASSWORD".equals(authMethod));
            updateAuthEnabledState();
        }
        @Override
        public String getTimeStampProxyHost() {
            // Reads passwordValue, the same field as getTimeStampCertificatePath.
            return new String(passwordValue.getPassword());
        }

        @Override
        public void setTimeStampHashAlgorithm(String algorithm) {
            // Maps null to an empty string, mirroring setTimeStampCertificatePath.
            usernameValue.setText(algorithm != null ? algorithm : "");
        }

    }

    /**
     * The order matters: initComponents creates every widget that the next two calls touch, and
     * initResourceBundles then overwrites label texts that initComponents set.
     */
    public TimeStampSettingsPanel() {
        initComponents();
        customInitComponents();
        initResourceBundles();
    }

    private void customInitComponents() {
        // Clears the placeholder text that initComponents put on the icon labels, so only the
        // icons set below are shown.
        certIconLabel.setText(""); //NOI18N
        keyIconLabel.setText(""); //NOI18N

        certIconLabel.setIcon(Services.icons.certificateIcon16());
        keyIconLabel.setIcon(Services.icons.keyGreyIcon16());
        saveButton.setBackground(QConstants.PRIMARY_RED);

        // Ticking the box opens the credentials dialog, and both ticking and unticking end by
        // recomputing which controls are enabled. Unticking only disables nothing further; the
        // stored name and password stay in their fields.
        userPassCheckBox.addActionListener(evt -> {
            if (userPassCheckBox.isSelected()) {
                boolean accepted = showCredentialsDialog();
                // The box is unticked again only if the dialog was cancelled and no username is
                // stored. Cancelling with a stored username, or accepting even with an empty name,
                // leaves it ticked.
                if (!accepted && usernameValue.getText().isEmpty()) {
                    userPassCheckBox.setSelected(false);
                }
            }
            // Runs after the possible untick above, so the enablement follows the final state of
            // the box.
            updateAuthEnabledState();
        });
        // Initial sync. At this point the box is unticked and initComponents selected the manual
        // radio button, so the radio buttons and all four file controls start enabled.
        updateAuthEnabledState();
    }

    /**
     * Shows a modal dialog with name and password fields prefilled from the stored values, and
     * writes them back only on OK. It returns true for OK and false for cancel or close.
     */
    private boolean showCredentialsDialog() {
        // Works on copies in new fields, so cancelling leaves usernameValue and passwordValue
        // unchanged.
        JTextField usernameField = new JTextField(usernameValue.getText(), 20);
        JPasswordField passwordField = new JPasswordField(new String(passwordValue.getPassword()), 20);
        // Remembers the field's masking character so unticking the show box can restore it.
        char defaultEchoChar = passwordField.getEchoChar();

        JCheckBox showCheck = new JCheckBox("Zobraziť heslo");
        // An echo char of (char) 0 makes a JPasswordField show its text plainly; unticking puts
        // the saved character back.
        showCheck.addActionListener(e -> passwordField.setEchoChar(showCheck.isSelected() ? (char) 0 : defaultEchoChar));

        // Two-column grid: labels in column 0, fields in column 1 with weightx 1 so they stretch,
        // and the show-password box under the password field in row 2.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new java.awt.Insets(4, 4, 4, 4);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbc.gridx = 0; gbc.gridy = 0;
        panel.add(new JLabel("Meno:"), gbc);
        gbc.gridx = 1; gbc.gridy = 0; gbc.weightx = 1;
        panel.add(usernameField, gbc);

        // The gbc object is reused for every add, so weightx must go back to 0 for the label, or
        // it would keep the 1 from the previous field.
        gbc.gridx = 0; gbc.gridy = 1; gbc.weightx = 0;
        panel.add(new JLabel("Heslo:"), gbc);
        gbc.gridx = 1; gbc.gridy = 1; gbc.weightx = 1;
        panel.add(passwordField, gbc);

        gbc.gridx = 1; gbc.gridy = 2;
        panel.add(showCheck, gbc);

        // Modal and blocking. It returns OK_OPTION only for the OK button, while Cancel or closing
        // the window return other values and take the false branch.
        int result = JOptionPane.showConfirmDialog(this, panel,
                "Autentifikácia menom a heslom", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            // Values are copied back into the stored fields only here, on OK.
            usernameValue.setText(usernameField.getText());
            passwordValue.setText(new String(passwordField.getPassword()));
            return true;
        }
        return false;
    }

    /**
     * The radio buttons are enabled only while the name-and-password box is unticked. The four
     * certificate-file controls also need the manual radio button selected. For example, box
     * unticked with card selected enables the radios but disables the file controls, and box
     * ticked disables all six whichever radio is selected.
     */
    private void updateAuthEnabledState() {
        boolean enabled = !userPassCheckBox.isSelected();
        cardCertRadioButton.setEnabled(enabled);
        manualCertRadioButton.setEnabled(enabled);
        boolean fileEnabled = enabled && manualCertRadioButton.isSelected();
        certificateLocationValue.setEnabled(fileEnabled);
        browseCertificateButton.setEnabled(fileEnabled);
        privacyKeyValue.setEnabled(fileEnabled);
        browsePrivacyKeyButton.setEnabled(fileEnabled);
    }

    /**
     * Replaces the hard-coded texts from initComponents with bundle strings. The preset-name and
     * address labels get a "*:" suffix that marks them as required, matching the footnote label.
     */
    private void initResourceBundles() {
        presetNameLabel.setText(app.bundles.StringBundles.commonStrings.presetNameText() + "*:");
        timeServerLabel.setText(app.bundles.StringBundles.commonStrings.timeServerText());
        addressLabel.setText(app.bundles.StringBundles.commonStrings.addressText() + "*:");
        policyOidLabel.setText(app.bundles.StringBundles.settingsBundle.policyOid());
        certificateLocationLabel.setText(app.bundles.StringBundles.settingsBundle.certificateLocation());
        privacyKeyLocationLabel.setText(app.bundles.StringBundles.settingsBundle.privacyKeyLocation());
        // The footnote is "* " plus the bundle text in lower case; for example, a bundle text
        // "Required Item" would show as "* required item".
        requiredItemLabel.setText("* " + app.bundles.StringBundles.commonStrings.requiredItemText().toLowerCase());
    }

    /**
     * Wires controller actions to buttons by method reference. Only the card radio button, not the
     * manual one, triggers resetToDefaults. Save and cancel are not wired here.
     */
    @Override
    protected void initEvents() {
        SwingEventHandlers.addButtonActionHandler(cardCertRadioButton,
                getController(), TimeStampSettingsController::resetToDefaults);

        SwingEventHandlers.addButtonActionHandler(browseCertificateButton,
                getController(), TimeStampSettingsController::chooseTimeStampFile);
        SwingEventHandlers.addButtonActionHandler(browsePrivacyKeyButton,
                getController(), TimeStampSettingsController::chooseTimeStampKeyFile);
    }

    /**
     * Creates every widget and lays out three rows on this panel: the form jPanel1 in row 0, the
     * separator jPanel3 in row 1 and the button bar jPanel2 in row 2. A fresh GridBagConstraints
     * is made for each add so no setting carries over between components.
     */
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        presetNameLabel = new JLabel();
        nameValue = new JTextField();
        timeServerLabel = new JLabel();
        addressLabel = new JLabel();
        timeServerValue = new JTextField();
        policyOidLabel = new JLabel();
        policyOidValue = new JTextField();
        jLabel1 = new JLabel();
        cardCertRadioButton = new BrisarexRadioButton();
        manualCertRadioButton = new BrisarexRadioButton();
        certIconLabel = new JLabel();
        certificateLocationLabel = new JLabel();
        certificateLocationValue = new JTextField();
        browseCertificateButton = new BrowseButton();
        keyIconLabel = new JLabel();
        privacyKeyLocationLabel = new JLabel();
        privacyKeyValue = new JTextField();
        browsePrivacyKeyButton = new BrowseButton();
        userPassCheckBox = new JCheckBox();
        usernameValue = new JTextField();
        passwordValue = new JPasswordField();
        labelVytlacacHore = new JLabel();
        jPanel3 = new JPanel();
        jPanel2 = new JPanel();
        requiredItemLabel = new JLabel();
        saveButton = new SaveButton();
        cancelButton = new CancelButton();

        // Set first because the following setFont(this.getFont()) calls copy this panel font onto
        // the children.
        setFont(UiUtils.defaultFont.get()); //NOI18N
        setMinimumSize(new java.awt.Dimension(467, 303));
        setLayout(new GridBagLayout());

        jPanel1.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        jPanel1.setPreferredSize(new java.awt.Dimension(470, 350));
        jPanel1.setLayout(new GridBagLayout());

        presetNameLabel.setFont(this.getFont()); //NOI18N
        presetNameLabel.setText("Názov predvoľby*:"); //NOI18N
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // Labels span columns 0 to 1 and their fields columns 2 to 4, and the later field rows
        // follow the same split.
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(16, 16, 4, 4);
        jPanel1.add(presetNameLabel, gridBagConstraints1);

        nameValue.setFont(this.getFont()); //NOI18N
        // Null sizes let the look and feel compute them, so the field width comes from fill
        // HORIZONTAL and weightx 1.0 instead of a fixed size.
        nameValue.setMaximumSize(null);
        nameValue.setMinimumSize(null);
        nameValue.setPreferredSize(null);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(16, 4, 4, 16);
        jPanel1.add(nameValue, gridBagConstraints1);

        timeServerLabel.setFont(UiUtils.boldFont.get()); //NOI18N
        timeServerLabel.setText("Časový server"); //NOI18N
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so this section heading spans to the
        // end of its row.
        gridBagConstraints1.gridwidth = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(18, 16, 4, 4);
        jPanel1.add(timeServerLabel, gridBagConstraints1);

        addressLabel.setFont(this.getFont()); //NOI18N
        addressLabel.setText("Adresa*:"); //NOI18N
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(4, 16, 4, 4);
        jPanel1.add(addressLabel, gridBagConstraints1);

        timeServerValue.setFont(this.getFont()); //NOI18N
        timeServerValue.setMaximumSize(null);
        timeServerValue.setMinimumSize(null);
        timeServerValue.setPreferredSize(null);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(4, 4, 4, 16);
        jPanel1.add(timeServerValue, gridBagConstraints1);

        policyOidLabel.setFont(this.getFont()); //NOI18N
        policyOidLabel.setText("OID politiky:"); //NOI18N
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(4, 16, 4, 4);
        jPanel1.add(policyOidLabel, gridBagConstraints1);

        policyOidValue.setFont(this.getFont()); //NOI18N
        policyOidValue.setMaximumSize(null);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(4, 4, 4, 16);
        jPanel1.add(policyOidValue, gridBagConstraints1);

        jLabel1.setFont(UiUtils.boldFont.get()); //NOI18N
        jLabel1.setText("Autentifikácia certifikátom"); //NOI18N
        jLabel1.setMaximumSize(null);
        jLabel1.setMinimumSize(null);
        jLabel1.setPreferredSize(null);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(18, 16, 4, 4);
        jPanel1.add(jLabel1, gridBagConstraints1);

        // Putting both radio buttons in buttonGroup1 makes them mutually exclusive, so selecting
        // one deselects the other.
        buttonGroup1.add(cardCertRadioButton);
        cardCertRadioButton.setFont(this.getFont()); //NOI18N
        cardCertRadioButton.setText("Importovať z karty"); //NOI18N
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(4, 16, 4, 4);
        jPanel1.add(cardCertRadioButton, gridBagConstraints1);

        buttonGroup1.add(manualCertRadioButton);
        manualCertRadioButton.setFont(this.getFont()); //NOI18N
        // Manual entry is the default selection, so the certificate-file fields start enabled.
        manualCertRadioButton.setSelected(true);
        manualCertRadioButton.setText("Manuálne zadanie"); //NOI18N
        // A ChangeListener on a button fires on every model change, such as rollover and press,
        // and not only on selection. activateManualOptions therefore reruns often, but it only
        // recomputes from the current selection.
        manualCertRadioButton.addChangeListener(evt -> manualCertRadioButtonStateChanged(evt));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 7;
        gridBagConstraints1.gridwidth = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(4, 16, 4, 4);
        jPanel1.add(manualCertRadioButton, gridBagConstraints1);

        // Fixed 32 by 32 cell in column 0, beside the certificate field of row 9. Its placeholder
        // text is cleared and an icon set in customInitComponents.
        certIconLabel.setBackground(new java.awt.Color(255, 102, 102));
        certIconLabel.setForeground(new java.awt.Color(255, 153, 102));
        certIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        certIconLabel.setText("ikonka"); //NOI18N
        certIconLabel.setVerticalAlignment(SwingConstants.TOP);
        certIconLabel.setMaximumSize(new java.awt.Dimension(32, 32));
        certIconLabel.setPreferredSize(new java.awt.Dimension(32, 32));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.insets = new Insets(4, 16, 4, 4);
        jPanel1.add(certIconLabel, gridBagConstraints1);

        certificateLocationLabel.setFont(this.getFont()); //NOI18N
        certificateLocationLabel.setText("Umiestnenie certifikátu pre autorizáciu:"); //NOI18N
        certificateLocationLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        // The location label sits in row 8, above its field in row 9. Both span columns 1 to 2,
        // leaving column 3 for the browse button.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 8;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
        jPanel1.add(certificateLocationLabel, gridBagConstraints1);

        certificateLocationValue.setFont(this.getFont()); //NOI18N
        certificateLocationValue.setMaximumSize(null);
        certificateLocationValue.setMinimumSize(null);
        certificateLocationValue.setPreferredSize(null);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
        jPanel1.add(certificateLocationValue, gridBagConstraints1);

        browseCertificateButton.setFont(this.getFont()); //NOI18N
        browseCertificateButton.setText("Prehľadávať...");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 9;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(4, 4, 4, 16);
        jPanel1.add(browseCertificateButton, gridBagConstraints1);

        // Same icon cell as the certificate one, placed beside the private-key field in row 11.
        keyIconLabel.setBackground(new java.awt.Color(153, 153, 153));
        keyIconLabel.setForeground(new java.awt.Color(204, 204, 204));
        keyIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        keyIconLabel.setText("ikonka"); //NOI18N
        keyIconLabel.setVerticalAlignment(SwingConstants.TOP);
        keyIconLabel.setMaximumSize(new java.awt.Dimension(32, 32));
        keyIconLabel.setPreferredSize(new java.awt.Dimension(32, 32));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 11;
        gridBagConstraints1.insets = new Insets(4, 16, 4, 4);
        jPanel1.add(keyIconLabel, gridBagConstraints1);

        privacyKeyLocationLabel.setFont(this.getFont()); //NOI18N
        privacyKeyLocationLabel.setText("Umiestnenie privátneho kľúča pre autorizáciu:"); //NOI18N
        privacyKeyLocationLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 10;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
        jPanel1.add(privacyKeyLocationLabel, gridBagConstraints1);

        privacyKeyValue.setFont(this.getFont()); //NOI18N
        privacyKeyValue.setMaximumSize(null);
        privacyKeyValue.setMinimumSize(null);
        privacyKeyValue.setPreferredSize(null);
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 11;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
        jPanel1.add(privacyKeyValue, gridBagConstraints1);

        browsePrivacyKeyButton.setFont(this.getFont()); //NOI18N
        browsePrivacyKeyButton.setText("Prehľadávať...");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 11;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(4, 4, 4, 16);
        jPanel1.add(browsePrivacyKeyButton, gridBagConstraints1);

        userPassCheckBox.setFont(UiUtils.boldFont.get());
        userPassCheckBox.setText("Autentifikácia menom a heslom");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 12;
        gridBagConstraints1.gridwidth = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(18, 16, 4, 4);
        jPanel1.add(userPassCheckBox, gridBagConstraints1);

        // Row 20 is far below the last used row (12). GridBagLayout gives empty rows no size, so
        // this filler simply ends up last.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 20;
        gridBagConstraints1.weighty = 1.0;
        jPanel1.add(labelVytlacacHore, gridBagConstraints1);

        // jPanel1 takes weight 1.0 in both directions, so it receives all extra space when the
        // panel grows, while the separator and button bar keep their heights.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(jPanel1, gridBagConstraints1);

        // A thin etched line, 2 pixels high by preferred size, separating the form from the button
        // bar.
        jPanel3.setBorder(BorderFactory.createEtchedBorder());
        jPanel3.setMaximumSize(new java.awt.Dimension(32767, 10));
        jPanel3.setPreferredSize(new java.awt.Dimension(14, 2));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        add(jPanel3, gridBagConstraints1);

        // Button bar with the required-item footnote on the left and Save and Cancel on the right.
        jPanel2.setMinimumSize(new java.awt.Dimension(567, 50));
        jPanel2.setPreferredSize(new java.awt.Dimension(467, 50));
        jPanel2.setLayout(new GridBagLayout());

        requiredItemLabel.setFont(this.getFont()); //NOI18N
        requiredItemLabel.setText("* povinná položka"); //NOI18N
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        // weightx 1.0 on the footnote lets it absorb the spare width and pushes the two buttons to
        // the right edge.
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(0, 16, 0, 0);
        jPanel2.add(requiredItemLabel, gridBagConstraints1);

        saveButton.setFont(this.getFont()); //NOI18N
        saveButton.setText("Uložiť"); //NOI18N
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
        jPanel2.add(saveButton, gridBagConstraints1);

        cancelButton.setFont(this.getFont()); //NOI18N
        cancelButton.setText("Zrušiť"); //NOI18N
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(4, 4, 4, 24);
        jPanel2.add(cancelButton, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        add(jPanel2, gridBagConstraints1);
    }

    /**
     * Exposed so code outside this panel can attach save and cancel handling; the panel itself
     * adds no listener to either button.
     */
    public JButton getSaveButton() {
        return saveButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    /**
     * Target of the manual radio button's change listener; it only delegates.
     */
    private void manualCertRadioButtonStateChanged(javax.swing.event.ChangeEvent evt) {
        activateManualOptions(evt);
    }

    /**
     * The event argument is not used. Enablement comes from the manual radio button alone, without
     * consulting userPassCheckBox as updateAuthEnabledState does.
     */
    private void activateManualOptions(javax.swing.event.ChangeEvent evt) {
        certificateLocationValue.setEnabled(manualCertRadioButton.isSelected());
        browseCertificateButton.setEnabled(manualCertRadioButton.isSelected());
        privacyKeyValue.setEnabled(manualCertRadioButton.isSelected());
        browsePrivacyKeyButton.setEnabled(manualCertRadioButton.isSelected());
    }
}
