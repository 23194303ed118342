/*
 * Panel showing a caption and a table of default certificates, whose table component is exposed to
 * DefaultCertificatesChooser. The constructor order matters. initComponents creates tablePanel,
 * customInitComponents then places the certificate component into it, and initResourceBundles
 * replaces the hard-coded caption with the bundled text.
 */
package com.brisarex.dortara.app.choosers;


import com.brisarex.dortara.app.listcomponents.CertificateWindowComponent;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class DefaultCertificatesChooserPanel extends javax.swing.JPanel {

    /**
     * Field initialisers run before the constructor body, so this component already exists when
     * customInitComponents adds it.
     */
    private final CertificateWindowComponent defaultCertificates = new CertificateWindowComponent();

    public CertificateWindowComponent getDefaultCertificates() {
        return defaultCertificates;
    }

    public DefaultCertificatesChooserPanel() {
        initComponents();
        customInitComponents();
        initResourceBundles();
    }

    private void customInitComponents() {
        // No constraint is given, so the BorderLayout set in initComponents puts the table in its
        // centre region.
        tablePanel.add(defaultCertificates.getComponent());
    }

    private void initResourceBundles() {
        // Overwrites the fixed caption set in initComponents with the text from the security
        // string bundle.
        defaultCertificatesLabel.setText(app.security.strings.SecurityStringBundles.certificate.defaultCertificates());
    }

    /**
     * Layout: jPanel1 holds the caption in row 0, stretched horizontally, and the table host in
     * row 1, stretched both ways. jPanel1 then fills the whole panel.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        defaultCertificatesLabel = new JLabel();
        tablePanel = new JPanel();

        setFont(UiUtils.defaultFont.get());
        setLayout(new GridBagLayout());

        jPanel1.setLayout(new GridBagLayout());

        defaultCertificatesLabel.setFont(getFont());
        defaultCertificatesLabel.setText("Predvolené certifikáty:");
        // Clearing the size hints lets the label's size follow its text and font.
        defaultCertificatesLabel.setMaximumSize(null);
        defaultCertificatesLabel.setMinimumSize(null);
        defaultCertificatesLabel.setPreferredSize(null);

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // The caption gets 16-pixel left and right margins, matched by the table host below, so
        // both share one left edge.
        gridBagConstraints.insets = new Insets(16, 16, 8, 16);
        jPanel1.add(defaultCertificatesLabel, gridBagConstraints);

        tablePanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 16, 0, 16);
        jPanel1.add(tablePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanel1, gridBagConstraints);
    }

    /**
     * Assigned in initComponents, which must run before customInitComponents dereferences
     * tablePanel.
     */
    private JLabel defaultCertificatesLabel;
    private JPanel jPanel1;
    private JPanel tablePanel;
}
