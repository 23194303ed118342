/*
 * Shows a waiting panel while a signature is authorised on a mobile device, and lets the user
 * cancel that signing task. The constructor builds the layout, applies bundle texts and attaches
 * the cancel handler; callers or main put the panel into a window. Cancelling works through the
 * shared EntryRegistry: it flags the last registered entry, asks QMobileProxyImpl to cancel that
 * entry's task, logs the server's answer and closes the containing window.
 */
package com.brisarex.dortara.app.settings.views;

import app.dortara.proxy.EntryRegistry;
import app.dortara.proxy.QMobileProxyImpl;


import com.brisarex.common.QConstants;
import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.PanelToWindowAdapter.WINDOW_TYPE;
import com.brisarex.components.builder.PanelWindowBuilder;
import com.brisarex.dortara.app.Startup;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.server.rest.ss.CancelTaskResponse;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WaitingForMobileSignPanel extends JPanel {

    private static final Logger log = LogManager.getLogger(WaitingForMobileSignPanel.class);

    private JButton btnCancelSign;
    private JLabel mainInfoLabel;
    private JLabel imgLabelHandy;
    private JLabel detailInfoLabel;
    /**
     * Task id supplied by the caller and fixed at construction; the cancel handler takes its task
     * id from the registry instead.
     */
    private final String qmobileTaskUuid;

    /**
     * initComponents must run first because the following steps dereference the components it
     * creates.
     */
    public WaitingForMobileSignPanel(String qmobileTaskUuid) {
        this.qmobileTaskUuid = qmobileTaskUuid;
        initComponents();
        initResourceBundles();
        customInitComponents();
        customEvent();
    }

    private void customEvent() {
        SwingEventHandlers.addButtonActionListener(btnCancelSign, (ActionEvent event) -> {
            // The flag is set before the remote cancel call, so it stays set even if cancelTask
            // throws; in that case closing the window below does not run.
            EntryRegistry.getInstance().getLast().setCancelled(true);
            CancelTaskResponse cancelTaskResponse = QMobileProxyImpl.getInstance().cancelTask(EntryRegistry.getInstance().getLast().getTaskId());
            // A null or empty error becomes "NONE" through emptyToNull followed by
            // fromNullable(...).or, so an answer with error "" logs "errorMessage: NONE".
            log.info("Canceling qmobile task. TaskID = {}, errorMessage: {}", EntryRegistry.getInstance().getLast().getTaskId(), Optional.fromNullable(Strings.emptyToNull(cancelTaskResponse.getError())).or("NONE"));
            UiUtils.closeContainingWindow(this);
        });
    }
    private void customInitComponents() {
        // Produces an 18pt version of the bold font chosen in initComponents.
        mainInfoLabel.setFont(mainInfoLabel.getFont().deriveFont(18f));
        btnCancelSign.setBackground(QConstants.PRIMARY_RED);
    }

    private void initResourceBundles() {
        // Replaces the hard-coded label and button texts with bundle strings, so it has to run
        // after initComponents.
        btnCancelSign.setText(app.common.strings.StringBundles.buttons.cancelSign());
        mainInfoLabel.setText(app.bundles.StringBundles.infoStrings.waitingForMobileSignMainInfo());
        detailInfoLabel.setText(app.bundles.StringBundles.infoStrings.waitingForMobileSignDetailInfo());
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
        imgLabelHandy.setIcon(new ImageIcon(getClass().getResource("/hand_mobile.png"))); // NOI18N
        imgLabelHandy.setVerticalAlignment(SwingConstants.TOP);
        imgLabelHandy.setAlignmentY(0.0F);
        imgLabelHandy.setHorizontalTextPosition(SwingConstants.LEFT);
        imgLabelHandy.setVerticalTextPosition(SwingConstants.TOP);
        // The icon fills column 0 across both rows, while the two labels stack in column 1.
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
        mainInfoLabel.setText("<html>Pokračujte na zvolenom mobilnom zariadení</html>");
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

        detailInfoLabel.setText("<html>Na mobilné zariadenie bola odoslaná notifikácia.<br><br>Pokračujte autorizáciou podpisu na tomto zariadení,<br>alebo pokračujte, kým ju vykoná oprávnená osoba.");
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
        // Placed in the same cell as the detail label but anchored SOUTHEAST with full weight, so
        // it lands in the bottom right corner below the text.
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
     * Lets the caller close the window programmatically, for example once signing ends without the
     * user pressing Cancel.
     */
    public WaitingForMobileSignPanel closeView() {
        UiUtils.closeContainingWindow(this);
        return this;
    }

    /**
     * Preview launcher with an empty task uuid in a non-modal dialog; pressing Cancel here still
     * calls the registry and the proxy.
     */
    public static void main(String[] args) {
        Startup.initCore();

        PanelWindowBuilder builder = PanelToWindowAdapter.defaults().setComponent(new WaitingForMobileSignPanel(""))
                .setWindowType(WINDOW_TYPE.DIALOG).createWindow(false)
                .setDimension(new Dimension(504, 313));
        builder.setTitle(app.bundles.StringBundles.windowsTitlesBundle.waitForMobileSignTitle()).setModal(false).build().show();
    }

}
