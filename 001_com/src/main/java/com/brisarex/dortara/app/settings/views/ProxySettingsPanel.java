/*
 * Edits proxy connection settings (server, port, protocol and optional login) and shows them as a
 * dialog with Test, Save and Cancel actions that call the controller. The inner view model has no
 * fields of its own: its getters and setters read and write the Swing widgets directly, so the
 * widgets are the only place the values live. Incoming settings reach the widgets through
 * modelChanged, which passes them with the view model to copySettings and then refreshes which
 * credential fields are enabled. The constructor must build the widgets before anything fills or
 * relabels them.
 */
package com.brisarex.dortara.app.settings.views;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.actionspanel.ActionsSubpanelInterface;
import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.components.mvcpattern.JPanelViewWithActions;
import com.brisarex.components.swing.BrisarexCheckbox;
import com.brisarex.components.swing.NumericTextField;
import com.brisarex.dortara.app.settings.interfaces.ProxySettingsInterface;
import com.brisarex.dortara.app.settings.models.ProxySettingsModel;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Function;
import com.google.common.base.Optional;

import app.settings.controllers.ProxySettingsController;
import app.enums.NetworkConnectionProtocol;
import app.ui.Services;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * Simple dialog for proxy settings.
 */
public class ProxySettingsPanel extends JPanelViewWithActions<ProxySettingsInterface, ProxySettingsController> {
    /**
     * Public, so the controller can use it as the panel's live settings. It is created before the
     * constructor body runs, but it only touches widgets when its methods are called, so nothing
     * may call it before initComponents has finished.
     */
    public final ProxySettingsViewModel viewModel = new ProxySettingsViewModel();

    /**
     * The order matters: initComponents creates every widget, customInitComponents replaces the
     * protocol combo's placeholder items, and initResourceBundles overwrites the hard-coded label
     * texts.
     */
    public ProxySettingsPanel() {
        super(new ActionsPanel());
        initComponents();
        customInitComponents();
        initResourceBundles();
    }

    /**
     * The combo must be emptied first because initComponents filled it with placeholder strings,
     * and getProxyProtocol casts the selected item to NetworkConnectionProtocol.
     */
    private void customInitComponents() {
        connectionProtocolCombo.removeAllItems();
        for (NetworkConnectionProtocol item : NetworkConnectionProtocol.HTTP_AND_SOCKS) {
            connectionProtocolCombo.addItem(item);
        }
    }

    /**
     * Replaces the literal texts set in initComponents, so it must run after it. A colon is
     * appended here to the name and password labels but not to the server and port labels.
     */
    private void initResourceBundles() {
        this.serverLabel.setText(app.bundles.StringBundles.commonStrings.serverText());
        this.portLabel.setText(app.bundles.StringBundles.commonStrings.portText());
        this.needsLoginCheckbox.setText(app.bundles.StringBundles.settingsBundle.needsLogin());
        this.nameLabel.setText(app.bundles.StringBundles.commonStrings.name() + ":");
        this.passwordLabel.setText(app.bundles.StringBundles.commonStrings.passwordText() + ":");
    }

    /**
     * Enables the user name and password fields only while the login checkbox is selected.
     * Disabling them keeps their text, so the view model getters still return it. It is called
     * from modelChanged and from the checkbox listener.
     */
    private void update() {
        boolean needsLogin = needsLoginCheckbox.isSelected();
        userNameField.setEnabled(needsLogin);
        passwordField.setEnabled(needsLogin);
    }

    @Override
    public List<ActionsSubpanelInterface.Action> getActions() {
        // The list holds Test, Save and Cancel in that order, and each action wraps one of the
        // inner Function classes below.
        List<ActionsSubpanelInterface.Action> actions = new LinkedList<>();
        actions.add(new ActionsSubpanelInterface.Action("Test", new TestConnectionAction()));
        actions.add(new ActionsSubpanelInterface.Action("Uložiť", new SaveAction()));
        actions.add(new ActionsSubpanelInterface.Action(app.common.strings.StringBundles.buttons.cancel(), new CancelAction()));
        return actions;
    }

    @Override
    public String getWindowTitle() {
        return app.bundles.StringBundles.windowsTitlesBundle.proxySettingsWindowTitle();
    }

    @Override
    public Dimension getWindowSize() {
        // Fixed width 470 and height 250; showWindow passes it on as the dialog dimension.
        return new Dimension(470, 250);
    }

    @Override
    public PanelToWindowAdapter.WINDOW_TYPE getWindowType() {
        return PanelToWindowAdapter.WINDOW_TYPE.DIALOG;
    }

    @Override
    public Optional<ImageIcon> getIcon() {
        // Optional.absent, so the window gets no icon.
        return Optional.absent();
    }

    @Override
    public void modelChanged(ProxySettingsInterface settings) {
        // The settings are written through the view model's setters, which means straight into the
        // widgets.
        ProxySettingsModel.copySettings(settings, this.viewModel);
        // Called explicitly so the enabled state of the credential fields is right even when
        // setting the checkbox raises no change event, for example when the value already matches.
        update();
    }

    @Override
    public void showWindow(Window parent) {
        // The panel is first made the visible subpanel of the actions panel. The window then wraps
        // the actions panel's component, not this panel alone, so the action buttons appear with
        // the form.
        this.actionsPanel.showSubpanel(this);
        PanelToWindowAdapter.defaults()
                .setComponent(this.getActionstPanelComponent())
                .centerOnScreen(parent)
                .setPosition(PanelToWindowAdapter.POSITION.CENTER_TO_PARENT)
                .setTitle(getWindowTitle())
                .setDimension(getWindowSize())
                .setWindowType(PanelToWindowAdapter.WINDOW_TYPE.DIALOG)
                .createWindow(false)
                .defaults()
                .show();
    }

    /**
     * Runs for the Test action: it calls the controller's applySettings, ignores its input and
     * returns null.
     */
    private class TestConnectionAction implements Function {
        @Override
        public Object apply(Object input) {
            getController().applySettings();
            return null;
        }
    }

    /**
     * Runs for the Save action: it calls saveSettings, ignores its input and returns null.
     */
    private class SaveAction implements Function {
        @Override
        public Object apply(Object input) {
            getController().saveSettings();
            return null;
        }
    }

    /**
     * Runs for the Cancel action: it calls cancelSettings, ignores its input and returns null.
     */
    private class CancelAction implements Function {
        @Override
        public Object apply(Object input) {
            getController().cancelSettings();
            return null;
        }
    }

    /**
     * Implements the settings interface over the widgets, so every getter returns what is on
     * screen at the time of the call and every setter changes the screen at once.
     */
    public final class ProxySettingsViewModel extends BaseObservableModel implements ProxySettingsInterface {
        @Override
        public String getServer2() {
            return serverTF.getText();
        }

        @Override
        public NetworkConnectionProtocol getProxyProtocol() {
            // The cast holds because customInitComponents fills the combo only with
            // NetworkConnectionProtocol values.
            return (NetworkConnectionProtocol) connectionProtocolCombo.getSelectedItem();
        }

        @Override
        public Integer getPort2() {
            // Integer.valueOf parses the field text, so "8080" gives 8080. Empty text, non-digits
            // or a value outside the int range throw NumberFormatException.
            return Integer.valueOf(portTF.getText());
        }

        @Override
        public boolean isLoginRequired2() {
            return needsLoginCheckbox.isSelected();
        }

        @Override
        public String getUserName2() {
            return userNameField.getText();
        }

        @Override
        public String getPassword2() {
            // Reads the password field through getText, so the password comes back as a String.
            return passwordField.getText();
        }

        @Override
        public void setServer2(String value) {
            serverTF.setText(value);
        }

        @Override
        public void setProxyProtocol(NetworkConnectionProtocol proxyProtocol) {
            connectionProtocolCombo.setSelectedItem(proxyProtocol);
        }

        @Override
        public void setPort2(Integer port) {
            // String.valueOf turns the number into field text, so 3128 becomes "3128", which
            // getPort2 parses back to 3128.
            portTF.setText(String.valueOf(port));
        }

        @Override
        public void setLoginRequired2(Boolean loginRequired) {
            // Sets selection on the button model. setSelected takes a primitive boolean, so a null
            // Boolean throws NullPointerException when unboxed. When the selection changes, the
            // checkbox's change listener calls update.
            needsLoginCheckbox.getModel().setSelected(loginRequired);
        }

        @Override
        public void setUserName2(String userName) {
            userNameField.setText(userName);
        }

        @Override
        public void setPassword2(String password) {
            passwordField.setText(password);
        }
    }


    /**
     * All widget fields stay null until initComponents assigns them.
     */
    private JComboBox connectionProtocolCombo;
    private JPanel jPanel1;
    private JLabel nameLabel;
    private JCheckBox needsLoginCheckbox;
    private JPasswordField passwordField;
    private JLabel passwordLabel;
    private JLabel portLabel;
    private JTextField portTF;
    private JLabel serverLabel;
    private JTextField serverTF;
    private JTextField userNameField;

    /**
     * Builds a GridBagLayout form. Row 0 holds the server label, then the server field spanning
     * columns 1 to 4, then the protocol combo in column 5. Row 1 holds the port label and a port
     * field spanning columns 1 and 2. Row 2 holds the login checkbox spanning columns 1 to 4. Row
     * 3 holds the name label, user field, password label and password field in columns 1 to 4.
     */
    private void initComponents() {
        this.jPanel1 = new JPanel();
        this.serverLabel = new JLabel();
        this.portLabel = new JLabel();
        this.needsLoginCheckbox = new BrisarexCheckbox();
        this.nameLabel = new JLabel();
        this.passwordLabel = new JLabel();
        this.serverTF = new JTextField();
        this.portTF = new NumericTextField();
        this.connectionProtocolCombo = new JComboBox();
        this.userNameField = new JTextField();
        this.passwordField = new JPasswordField();

        // The panel's font is set first because every child below copies it with getFont.
        this.setFont(UiUtils.defaultFont.get());
        this.setLayout(new BorderLayout());

        this.jPanel1.setLayout(new GridBagLayout());

        this.serverLabel.setFont(this.getFont());
        this.serverLabel.setText("Server:");
        // Passing null to the size setters clears any explicit size, so the look and feel's
        // computed sizes are used; the same pattern repeats for each widget.
        this.serverLabel.setMaximumSize(null);
        this.serverLabel.setMinimumSize(null);
        this.serverLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        this.jPanel1.add(this.serverLabel, gridBagConstraints);

        this.portLabel.setFont(this.getFont());
        this.portLabel.setText("Port:");
        this.portLabel.setMaximumSize(null);
        this.portLabel.setMinimumSize(null);
        this.portLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.gridx = 0;
        gridBagConstraints_1.gridy = 1;
        gridBagConstraints_1.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.insets = new java.awt.Insets(3, 3, 3, 3);
        this.jPanel1.add(this.portLabel, gridBagConstraints_1);

        this.needsLoginCheckbox.setFont(this.getFont());
        this.needsLoginCheckbox.setText("Vyžaduje prihlásenie");
        this.needsLoginCheckbox.setMaximumSize(null);
        this.needsLoginCheckbox.setMinimumSize(null);
        this.needsLoginCheckbox.setPreferredSize(null);
        // Sends every change event from the checkbox to update through
        // needsLoginCheckboxStateChanged.
        this.needsLoginCheckbox.addChangeListener((ChangeEvent evt) -> needsLoginCheckboxStateChanged(evt));
        GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
        gridBagConstraints_2.gridx = 1;
        gridBagConstraints_2.gridy = 2;
        gridBagConstraints_2.gridwidth = 4;
        gridBagConstraints_2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_2.insets = new java.awt.Insets(3, 3, 3, 3);
        this.jPanel1.add(this.needsLoginCheckbox, gridBagConstraints_2);

        this.nameLabel.setFont(this.getFont());
        this.nameLabel.setText("Meno:");
        this.nameLabel.setMaximumSize(null);
        this.nameLabel.setMinimumSize(null);
        this.nameLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
        gridBagConstraints_3.gridx = 1;
        gridBagConstraints_3.gridy = 3;
        gridBagConstraints_3.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints_3.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_3.insets = new java.awt.Insets(3, 3, 3, 3);
        this.jPanel1.add(this.nameLabel, gridBagConstraints_3);

        this.passwordLabel.setFont(this.getFont());
        this.passwordLabel.setText("Heslo:");
        this.passwordLabel.setMaximumSize(null);
        this.passwordLabel.setMinimumSize(null);
        this.passwordLabel.setPreferredSize(null);
        GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
        gridBagConstraints_4.gridx = 3;
        gridBagConstraints_4.gridy = 3;
        gridBagConstraints_4.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints_4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_4.insets = new java.awt.Insets(3, 3, 3, 3);
        this.jPanel1.add(this.passwordLabel, gridBagConstraints_4);

        this.serverTF.setFont(this.getFont());
        this.serverTF.setMaximumSize(null);
        this.serverTF.setMinimumSize(null);
        this.serverTF.setPreferredSize(null);
        GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
        gridBagConstraints_5.gridx = 1;
        gridBagConstraints_5.gridy = 0;
        gridBagConstraints_5.gridwidth = 4;
        gridBagConstraints_5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_5.insets = new java.awt.Insets(3, 3, 3, 3);
        this.jPanel1.add(this.serverTF, gridBagConstraints_5);

        this.portTF.setFont(this.getFont());
        this.portTF.setMaximumSize(null);
        this.portTF.setMinimumSize(null);
        this.portTF.setPreferredSize(null);
        GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
        gridBagConstraints_6.gridx = 1;
        gridBagConstraints_6.gridy = 1;
        gridBagConstraints_6.gridwidth = 2;
        gridBagConstraints_6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_6.insets = new java.awt.Insets(3, 3, 3, 3);
        this.jPanel1.add(this.portTF, gridBagConstraints_6);

        this.connectionProtocolCombo.setFont(this.getFont());
        // These placeholder strings are removed again by customInitComponents.
        this.connectionProtocolCombo.setModel(new DefaultComboBoxModel(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
        this.connectionProtocolCombo.setMaximumSize(null);
        this.connectionProtocolCombo.setMinimumSize(null);
        this.connectionProtocolCombo.setPreferredSize(null);
        GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
        gridBagConstraints_7.gridx = 5;
        gridBagConstraints_7.gridy = 0;
        gridBagConstraints_7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_7.insets = new java.awt.Insets(3, 3, 3, 3);
        this.jPanel1.add(this.connectionProtocolCombo, gridBagConstraints_7);

        this.userNameField.setFont(this.getFont());
        this.userNameField.setMaximumSize(null);
        this.userNameField.setMinimumSize(null);
        this.userNameField.setPreferredSize(null);
        GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
        gridBagConstraints_8.gridx = 2;
        gridBagConstraints_8.gridy = 3;
        gridBagConstraints_8.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_8.anchor = GridBagConstraints.NORTHWEST;
        // Only the user and password fields have weightx 1.0, so extra horizontal width is split
        // between them and the other columns keep their preferred width.
        gridBagConstraints_8.weightx = 1.0;
        gridBagConstraints_8.insets = new java.awt.Insets(3, 3, 3, 3);
        this.jPanel1.add(this.userNameField, gridBagConstraints_8);

        this.passwordField.setFont(this.getFont());
        this.passwordField.setMaximumSize(null);
        this.passwordField.setMinimumSize(null);
        this.passwordField.setPreferredSize(null);
        GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
        gridBagConstraints_9.gridx = 4;
        gridBagConstraints_9.gridy = 3;
        gridBagConstraints_9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_9.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_9.weightx = 1.0;
        gridBagConstraints_9.insets = new java.awt.Insets(3, 3, 3, 3);
        this.jPanel1.add(this.passwordField, gridBagConstraints_9);

        // The grid panel fills the centre of this panel's BorderLayout.
        this.add(this.jPanel1, BorderLayout.CENTER);
    }

    /**
     * A button's ChangeListener fires on rollover, press and arm as well as on selection. Calling
     * update on each of these events does no harm, because it only sets the enabled state from the
     * current selection.
     */
    private void needsLoginCheckboxStateChanged(ChangeEvent evt) {
        update();
    }
}
