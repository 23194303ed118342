/*
 * Shows a modal "continue in the browser" dialog while a QMobile reconnect runs on a background
 * thread, then reports how that attempt ended. The constructor builds the layout, puts bundle
 * texts over the built-in ones, wires the cancel button and queues the login run on the event
 * dispatch thread. The worker thread and the cancel button both end the wait by closing the
 * containing window. showWindow then reads the two state fields, loginException and
 * loginInterrupted, which the worker and the button wrote, and packs them into a LoginResult.
 */
package com.brisarex.dortara.app.settings.views;

import app.dortara.proxy.QMobileProxyImpl;


import com.brisarex.common.QConstants;
import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.PanelToWindowAdapter.WINDOW_TYPE;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WaitingForBrowserLogin extends JPanel {

    private static final Logger log = LogManager.getLogger(WaitingForBrowserLogin.class);

    private JButton btnCancelSign;
    private JLabel mainInfoLabel;
    private JLabel imgLabelHandy;
    private JLabel detailInfoLabel;
    /**
     * Set by the worker thread when reconnect throws and cleared at the start of each run, so null
     * means no failure was recorded; showWindow reads it after the dialog returns.
     */
    private Exception loginException = null;
    /**
     * Becomes true only through the cancel button; each login run resets it to false first.
     */
    private Boolean loginInterrupted = false;

    /**
     * The order is required because initComponents creates the components that the later steps
     * use, so running them earlier would throw NullPointerException; the login is queued with
     * invokeLater so it starts on the event thread only after construction has finished.
     */
    private WaitingForBrowserLogin() {
        initComponents();
        initResourceBundles();
        customInitComponents();
        customEvent();
        SwingUtilities.invokeLater(this::runQMobileBrowserLogin);
    }

    private void customEvent() {
        // Cancel only records the interruption and closes the window; the worker thread is not
        // stopped and its reconnect keeps running.
        SwingEventHandlers.addButtonActionListener(btnCancelSign, (ActionEvent event) -> {
            loginInterrupted = true;
            UiUtils.closeContainingWindow(this);
        });
    }

    /**
     * Returns at once: the blocking reconnect runs on a new thread so the event thread stays free
     * to paint the dialog and handle Cancel.
     */
    private void runQMobileBrowserLogin() {
        loginException = null;
        try {
            loginInterrupted = false;
            new Thread(() -> {
                try {
                    QMobileProxyImpl.getInstance().reconnect(); //may throw exception
                } catch (Exception e) {
                    log.error("Chyba počas logovania do qmobile keycloack.", e);
                    loginException = e;
                } finally {
                    // Closing in finally ends the dialog after both a success and a failure, so
                    // the modal wait always finishes once reconnect returns or throws.
                    UiUtils.closeContainingWindow(this);
                }
            }).start();
        } catch (Exception x) {
            log.error("Chyba počas logovania do qmobile keycloack.", x);
            throw new RuntimeException(x);
        }
    }

    private void customInitComponents() {
        // Derives the 18pt size from the bold font that initComponents set, so this must run after
        // it.
        mainInfoLabel.setFont(mainInfoLabel.getFont().deriveFont(18f));
        btnCancelSign.setBackground(QConstants.PRIMARY_RED);
    }

    private void initResourceBundles() {
        // Bundle texts replace the hard-coded texts set in initComponents, which is why this runs
        // after it.
        btnCancelSign.setText(app.common.strings.StringBundles.buttons.cancelLoginText());
        mainInfoLabel.setText(app.bundles.StringBundles.infoStrings.waitingForBrowser());
        detailInfoLabel.setText(app.bundles.StringBundles.infoStrings.waitingForBrowserDetailInfo());
    }

    public static LoginResult showWindow(Window win) {
        WaitingForBrowserLogin toBeShownPanel = new WaitingForBrowserLogin();
        // The window close button is disabled, so the dialog closes only through Cancel, closeView
        // or the worker's finally block.
        PanelToWindowAdapter.defaults().setComponent(toBeShownPanel)
                .setWindowType(WINDOW_TYPE.DIALOG).createWindow(false)
                .setDimension(new Dimension(504, 313))
                .setTitle("Info").centerOnScreen(win)
                .setModal(true).setDefaultCloseOperation2(JDialog.DO_NOTHING_ON_CLOSE)
                .build().show();
        // succeeded means only that no exception was stored when the dialog returned; pressing
        // Cancel while reconnect is still running gives succeeded=true, interrupted=true,
        // exception=null.
        return new LoginResult(toBeShownPanel.loginException == null, toBeShownPanel.loginInterrupted, toBeShownPanel.loginException);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        imgLabelHandy = new JLabel();
        mainInfoLabel = new JLabel();
        detailInfoLabel = new JLabel();
        btnCancelSign = new JButton();

        setFont(UiUtils.defaultFont.get());
        setMinimumSize(new Dimension(500, 310));
        setPreferredSize(new Dimension(500, 310));
        setLayout(new GridBagLayout());

        imgLabelHandy.setHorizontalAlignment(SwingConstants.CENTER);
        imgLabelHandy.setIcon(new ImageIcon(getClass().getResource("/iam_login.png"))); // NOI18N
        imgLabelHandy.setVerticalAlignment(SwingConstants.TOP);
        imgLabelHandy.setAlignmentY(0.0F);
        imgLabelHandy.setHorizontalTextPosition(SwingConstants.LEFT);
        imgLabelHandy.setVerticalTextPosition(SwingConstants.TOP);
        // The image sits in column 0 and spans both rows; the two text labels stack in column 1.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(32, 32, 16, 16);
        add(imgLabelHandy, gridBagConstraints);

        mainInfoLabel.setFont(UiUtils.boldFont.get());
        mainInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        mainInfoLabel.setText("<html>Pokračujte prihlásením vo<br>webovom prehliadači</html>");
        mainInfoLabel.setToolTipText("");
        mainInfoLabel.setVerticalAlignment(SwingConstants.TOP);
        mainInfoLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        mainInfoLabel.setMaximumSize(new Dimension(204, 54));
        mainInfoLabel.setMinimumSize(new Dimension(204, 54));
        mainInfoLabel.setPreferredSize(new Dimension(204, 70));
        mainInfoLabel.setVerticalTextPosition(SwingConstants.TOP);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(28, 16, 0, 16);
        add(mainInfoLabel, gridBagConstraints);

        detailInfoLabel.setText("<html>Na otvorenej stránke sa prihláste do svojho účtu.<br><br>Po prihlásení môžete danú stránku alebo webový<br>prehliadač zatvoriť.</html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new Insets(0, 16, 16, 16);
        add(detailInfoLabel, gridBagConstraints);

        btnCancelSign.setFont(UiUtils.defaultFont.get());
        btnCancelSign.setText("Zrušiť");
        btnCancelSign.setHorizontalTextPosition(SwingConstants.CENTER);
        // The button shares cell (1,1) with the detail label; the detail label is anchored
        // NORTHWEST and the button SOUTHEAST, so the button sits in the lower right corner below
        // the text.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new Insets(16, 16, 16, 32);
        add(btnCancelSign, gridBagConstraints);
    }

    /**
     * Displays a new panel in a frame, not this instance, and returns this; the new instance's
     * constructor queues its own login run.
     */
    public WaitingForBrowserLogin showView() {
        PanelToWindowAdapter.defaults().setComponent(new WaitingForBrowserLogin())
                .setWindowType(WINDOW_TYPE.FRAME).createWindow(false)
                .setDimension(new Dimension(504, 313))
                .setTitle("Info").build().showAndWait(true);
        return this;
    }

    /**
     * Closes whatever window holds this panel, which ends the modal wait in showWindow just as
     * Cancel does.
     */
    public WaitingForBrowserLogin closeView() {
        UiUtils.closeContainingWindow(this);
        return this;
    }

    /**
     * Stand-alone launcher that initialises the core and shows the panel in a non-modal dialog;
     * the constructor still starts a real reconnect.
     */
    public static void main(String[] args) {
        Startup.initCore();

        PanelToWindowAdapter.defaults().setComponent(new WaitingForBrowserLogin())
                .setWindowType(WINDOW_TYPE.DIALOG).createWindow(false)
                .setDimension(new Dimension(504, 313))
                .setTitle("Info").setModal(false).build().show();
    }


    /**
     * Immutable snapshot of one login attempt, except that exception can still be reassigned after
     * construction.
     */
    public static class LoginResult {
        public final boolean	succeeded;
        public final boolean	interrupted;
        public       Exception	exception;

        public LoginResult(boolean succeeded, boolean interrupted, Exception exception) {
            this.succeeded = succeeded;
            this.interrupted = interrupted;
            this.exception = exception;
        }

    }
}
