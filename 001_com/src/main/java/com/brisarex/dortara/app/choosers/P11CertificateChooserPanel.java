/*
 * Two-step certificate picker: a device table on top and, below it, the certificate list of the
 * chosen device. The panel registers itself as the device table's selection listener, so each
 * device choice loads that device's certificates into the lower component. viewModel exposes the
 * live device and certificate selection through DeviceHolder. While certificates load, the device
 * table and the refresh action are disabled.
 */
package com.brisarex.dortara.app.choosers;


import app.model2.DeviceHolder;

import tables.CertificateList;
import tables.SelectionChangeListener;



import app.ui.tables.SignDevicePanel;
import app.ui.tables.SignDeviceTable;

import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import app.provider.SignDevice;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class P11CertificateChooserPanel extends javax.swing.JPanel implements SelectionChangeListener<SignDevice> {
    /**
     * Holds no state of its own. Each getter reads the current selection from the tables, and
     * getName and both setters throw, so callers can only read through it.
     */
    public class P11ChooserViewModel implements DeviceHolder<SignDevice> {

        @Override
        public SignDevice getDevice() {
            return signDevicesComponent.getController().getSelectedDevice();
        }

        @Override
        public CertificateDetails getCertificate() {
            return (CertificateDetails) deviceCertificatesComponent.getController().getSelectedCertificate();
        }

        @Override
        public String getName() {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public void setDevice(SignDevice device) {
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public void setCertificate(CertificateDetails certificate) {
            throw new UnsupportedOperationException("Not supported.");
        }
    }

    /**
     * Public and final, so choosers read the same live view model for as long as the panel exists.
     */
    public final P11ChooserViewModel viewModel = new P11ChooserViewModel();

    @Override
    public void selectionChanged(SignDevice value) {
        try {
            deviceCertificatesComponent.selectDevice(value);

            if (((CertificateList) deviceCertificatesComponent.getModel()).getItems().size() > 0) {
                deviceCertificatesComponent.getController().refresh();
            }
        } catch (RuntimeException e) {
            deviceCertificatesComponent.getModel().refresh();
            throw e;
        }
    }

    /**
     * True when at least one certificate row is selected in the table.
     */
    public boolean isCertificateSelected() {
        return deviceCertificatesComponent.getComponent().getSelectedRows().length > 0;
    }

    public P11CertificateChooserPanel() {
        initComponents();
        customInitComponents();
        initResourceBundles();

        // preselect the second entry when the list holds exactly two
        if (((CertificateList) signDevicesComponent.getModel()).getItems().size() == 2) {
            signDevicesComponent.getController().setDefaultDevice((SignDevice) ((CertificateList) signDevicesComponent.getModel()).getItems().get(1));
        }
    }

    /**
     * The certificate component is created before row 0 is selected. If that selection notifies
     * the listener, selectionChanged already finds it in place.
     */
    private void customInitComponents() {
        signDevicesComponent = new SignDeviceTable();
        signDevicesComponent.getController().setSelectionListener(this);
        signDevicesPanel.add(signDevicesComponent.getComponent(), BorderLayout.CENTER);

        deviceCertificatesComponent = new SignDevicePanel();
        // While loading is true, the refresh action and the whole device table subtree are
        // disabled, so the device cannot change mid-load. Both come back when loading turns false.
        deviceCertificatesComponent.getModel().setListener(loading -> {
            deviceCertificatesComponent.setRefreshEnabled(!loading);
            setEnabledRecursively(signDevicesComponent.getComponent(), !loading);
        });

        signDevicesComponent.getComponent().setSelectedRow(0);

        deviceCertificatesPanel.add(deviceCertificatesComponent.getComponent());
    }

    /**
     * Walks the component tree depth-first. Every Swing component is a Container, so each
     * descendant of the table is reached.
     */
    private static void setEnabledRecursively(Component component, boolean enabled) {
        component.setEnabled(enabled);
        if (component instanceof Container) {
            Component[] components = ((Container) component).getComponents();
            for (Component child : components) {
                setEnabledRecursively(child, enabled);
            }
        }
    }

    private void initResourceBundles() {
        // Replaces the fixed label texts from initComponents with bundled ones followed by a
        // colon.
        signDeviceLabel.setText(app.bundles.StringBundles.settingsBundle.signDevice() + ":");
        deviceCertificatesLabel.setText(app.bundles.StringBundles.settingsBundle.deviceCertificates() + ":");
    }

    public SignDevicePanel getDeviceCertificatesComponent() {
        return deviceCertificatesComponent;
    }

    /**
     * Layout: jPanel3 puts the device label at (0,0), the device table at (1,0) with an 8-pixel
     * gap, and the certificate label in row 1 across both columns. jPanel1 stacks jPanel3 above
     * the etched certificate area, which takes all remaining height.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        signDeviceLabel = new JLabel();
        deviceCertificatesLabel = new JLabel();
        signDevicesPanel = new JPanel();
        deviceCertificatesPanel = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        setFont(UiUtils.defaultFont.get());
        setPreferredSize(new Dimension(460, 316));
        setLayout(new java.awt.GridBagLayout());

        jPanel1.setLayout(new GridBagLayout());

        jPanel3.setPreferredSize(new java.awt.Dimension(391, 55));
        jPanel3.setLayout(new GridBagLayout());

        signDeviceLabel.setFont(getFont());
        signDeviceLabel.setText("Podpisovacie zariadenie");
        // Pinning the label to 120 by 14 keeps the device table starting at a fixed horizontal
        // offset.
        signDeviceLabel.setMaximumSize(new java.awt.Dimension(120, 14));
        signDeviceLabel.setMinimumSize(new java.awt.Dimension(120, 14));
        signDeviceLabel.setPreferredSize(new java.awt.Dimension(120, 14));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanel3.add(signDeviceLabel, gridBagConstraints);

        deviceCertificatesLabel.setFont(getFont());
        deviceCertificatesLabel.setText("Certifikáty na zariadení");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        jPanel3.add(deviceCertificatesLabel, gridBagConstraints);

        signDevicesPanel.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        jPanel3.add(signDevicesPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jPanel3, gridBagConstraints);

        deviceCertificatesPanel.setBorder(BorderFactory.createEtchedBorder());
        deviceCertificatesPanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(deviceCertificatesPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanel1, gridBagConstraints);
    }

    /**
     * Both components are created in customInitComponents, after initComponents has built the
     * panels that host them.
     */
    private SignDeviceTable signDevicesComponent;
    private SignDevicePanel deviceCertificatesComponent;
    private JLabel deviceCertificatesLabel;
    private JPanel deviceCertificatesPanel;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JLabel signDeviceLabel;
    private JPanel signDevicesPanel;
}
