/*
 * Shows the first wizard step, where the user picks either full activation or verification only,
 * then acts on that choice when Next is pressed. For activation, the step hides its window and
 * opens a license key chooser. The chooser's callback tries online activation and, after a web
 * service error, opens the e-mail activation panel with the same key. The releaseWizard flag
 * decides whether the blocked wizard is released after Next. The e-mail panel reopens this step
 * through showWindowBack when its window is closed.
 */
package com.brisarex.dortara.app.implementations.views.wizard;

import app.ui.Services;

import com.brisarex.common.LoggingConfig;
import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.actionspanel.ActionsPanelHolder;
import com.brisarex.components.actionspanel.ActionsSubpanelInterface;
import com.brisarex.components.choosers.LicenseKeyChooser;
import com.brisarex.components.swing.BrisarexRadioButton;
import com.brisarex.components.swing.HyperlinkLabel;
import com.brisarex.dortara.app.utils.ActivationUtils;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaWebServiceUserException;
import com.brisarex.dortara.ui.untrusted.activation.licensechecker.LicenseCheckerFactory;
import com.google.common.base.Function;
import com.install4j.api.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;

public class ActivationWizardPanel_step1 extends WizardActionsSubpanelBlocked {
    private static final Logger log = LogManager.getLogger(ActivationWizardPanel_step1.class);

    /**
     * Package-visible and created in the constructor. It is the only action getActions returns.
     */
    ActionsSubpanelInterface.Action nextAction;

    /**
     * Set to true at the start of each Next press. Only the web-service failure path in the
     * chooser callback clears it, which keeps the wizard blocked while e-mail activation is still
     * open.
     */
    private boolean releaseWizard;

    private JRadioButton activateRadio;

    private ButtonGroup buttonGroup1;

    private JLabel jLabel1;

    private JLabel jLabel2;

    private JXHyperlink jLabel3;

    private JLabel jLabel4;

    private JPanel jPanel1;

    private JRadioButton onlyVerifyRadio;

    /**
     * Used by the e-mail activation panel's close listener to show this step again.
     */
    void showWindowBack() {
        this.showWindow_old();
    }

    private class NextFunction implements Function<Object, Object> {
        @Override
        public Object apply(Object input) {
            // Reset first so that a fallback on an earlier press does not stop the release on this
            // press.
            releaseWizard = true;
            if (activateRadio.isSelected()) {
                UiUtils.concealContainingWindow(ActivationWizardPanel_step1.this);
                // Hides this step's window rather than closing it, so it can still serve as the
                // parent of the e-mail panel opened below.
                LicenseKeyChooser.chooseLicensenNumber(Util.getParentWindow(), chosen -> {
                    String licenseKey = (String) chosen;
                    try {
                        // Exceptions other than the web-service one are not caught here and leave
                        // the callback. In that case the success dialog and the saved auto-update
                        // setting are skipped.
                        ActivationUtils.activate(licenseKey);
                        AppSettingsAccessor.getUserPreferences().getCommonSettings().setAutoUpdate(true);
                        AppSettingsAccessor.saveUserPreferences();
                        // The user preferences are saved before the license checker is refreshed.
                        // The success message is shown only after both succeed.
                        LicenseCheckerFactory.refreshInstance();
                        MessageDialogs.showInformation(ActivationWizardPanel_step1.this, app.bundles.StringBundles.activationStrings.activationSuccessMessage());
                        return true;
                    } catch (DortaRaWebServiceUserException e) {
                        log.error("chyba webovej sluzby pri pristupe na aktivacny server", e);
                        // A web-service failure falls back to e-mail activation with the key the
                        // user just chose. The callback still returns true, as it does on success.
                        new ActivationWizardPanel_emailActivation(new ActionsPanel(), licenseKey).showWindow(UiUtils.getParentWindow(ActivationWizardPanel_step1.this));
                        releaseWizard = false;
                        return true;
                    }
                });
            } else if (onlyVerifyRadio.isSelected()) {
                // Verification only: the window closes without any activation call.
                UiUtils.closeContainingWindow(ActivationWizardPanel_step1.this);
            }
            // Read after the chooser call returns, so the result depends on whether the callback
            // has already run and cleared the flag by then.
            if (releaseWizard) {
                WizardActionsSubpanelBlocked.releaseWindow();
            }
            return null;
        }
    }

    @Override
    public List<ActionsSubpanelInterface.Action> getActions() {
        // Returns a new one-item list holding the Next action on each call.
        LinkedList<ActionsSubpanelInterface.Action> actions2 = new LinkedList<>();
        actions2.add(nextAction);
        return (List<ActionsSubpanelInterface.Action>) actions2;
    }

    @Override
    public String getWindowTitle() {
        return app.bundles.StringBundles.activationStrings.windowTitle();
    }

    @Override
    public Dimension getWindowSize() {
        return UiUtils.GoldenRatio.goldenSizeDefault(520);
    }

    /**
     * Creates new form ActivationWizardPanel_step1.
     *
     * @param wizardPanelHolder holder of the wizard panels
     */
    public ActivationWizardPanel_step1(ActionsPanelHolder wizardPanelHolder) {
        super(wizardPanelHolder);

        nextAction = new ActionsSubpanelInterface.Action(app.common.strings.StringBundles.buttons.next(), new NextFunction());
        // The flag starts true so that a Next press that does not reach the fallback releases the
        // wizard.
        releaseWizard = true;
        initComponents();
        initResourceBundles();
        initEvents();
    }

    /**
     * Replaces the placeholder texts from initComponents with localized strings. jLabel4 appears
     * above the panel that holds jLabel2 and the link.
     */
    private void initResourceBundles() {
        jLabel1.setText(app.bundles.StringBundles.activationStrings.step1Text1());
        jLabel4.setText(app.bundles.StringBundles.activationStrings.step1Text2a());
        jLabel2.setText(app.bundles.StringBundles.activationStrings.step1Text2c());
        jLabel3.setText(app.bundles.StringBundles.activationStrings.step1Text2b());
        activateRadio.setText(app.bundles.StringBundles.activationStrings.activateRadio());
        onlyVerifyRadio.setText(app.bundles.StringBundles.activationStrings.onlyVerifyRadio());
    }

    private void initEvents() {
        SwingEventHandlers.addEdtMouseListener(jLabel3, new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // If desktop browsing is not supported, the click does nothing and shows no
                // message.
                if (Desktop.isDesktopSupported()) {
                    try {
                        Desktop.getDesktop().browse(new URI(app.bundles.StringBundles.activationStrings.eshopUrl()));
                    } catch (IOException | URISyntaxException ex) {
                        LogManager.getLogger(ActivationWizardPanel_step1.class).error(ex.getMessage(), ex);
                        // The failure is logged, then shown to the user with the shop URL as the
                        // detail, so they can open it by hand.
                        throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.uriShellOpen(), app.bundles.StringBundles.activationStrings.eshopUrl());
                    }
                }
            }
        });
    }

    /**
     * Shows the panel in a window for testing.
     */
    public static void main(String args[]) {
        LoggingConfig.configureLogging();
        UiUtils.setupLookAndFeel();
        new ActivationWizardPanel_step1(new ActionsPanel()).showWindow();
    }

    /**
     * Called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        jLabel1 = new JLabel();
        // Both radio buttons are the custom subclass but are held through the JRadioButton type.
        activateRadio = new BrisarexRadioButton();
        onlyVerifyRadio = new BrisarexRadioButton();
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        jLabel3 = new HyperlinkLabel();
        jLabel4 = new JLabel();

        setFont(UiUtils.defaultFont.get());

        jLabel1.setFont(UiUtils.boldFont.get());
        jLabel1.setText("jLabel1");

        // Putting both radios in one button group makes them mutually exclusive. Activate starts
        // selected, so by default Next takes the activation branch.
        buttonGroup1.add(activateRadio);
        activateRadio.setFont(this.getFont());
        activateRadio.setSelected(true);
        activateRadio.setText("activateRadio");

        buttonGroup1.add(onlyVerifyRadio);
        onlyVerifyRadio.setFont(this.getFont());
        onlyVerifyRadio.setText("onlyVerifyRadio");

        jPanel1.setPreferredSize(new Dimension(209, 28));
        jPanel1.setLayout(new GridBagLayout());

        jLabel2.setFont(this.getFont());
        jLabel2.setText("jLabel2");
        // jLabel2 sits in row 0 of the inner grid and stretches across its width.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jLabel2, gridBagConstraints);

        jLabel3.setText("jLabel3");
        jLabel3.setFont(UiUtils.defaultFont.get());
        jLabel3.setForeground(new Color(192, 25, 51));
        jLabel3.setCursor(new Cursor(Cursor.HAND_CURSOR));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // The negative top inset pulls the link 9 pixels up toward the text in the row above.
        gridBagConstraints.insets = new Insets(-9, 0, 0, 0);
        jPanel1.add(jLabel3, gridBagConstraints);

        jLabel4.setFont(this.getFont());
        jLabel4.setText("jLabel4");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel1).addComponent(jLabel4)).addGap(0, 0, Short.MAX_VALUE)).addComponent(activateRadio, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(onlyVerifyRadio, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        // The fixed 163-pixel gap at the bottom keeps empty space below the radio buttons in the
        // window's preferred height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jLabel1).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jLabel4).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(activateRadio).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(onlyVerifyRadio).addGap(163, 163, 163)));
    }
}
