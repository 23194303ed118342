/*
 * Lets the user pick a PKCS#12 keystore file and shows the certificates it holds in a table. A
 * path arrives either from the browse dialog or from pressing Enter in the path field. Both routes
 * check that the file exists, then hand the path to the certificate list's loader, which refreshes
 * the table. The inner view model reads the current path and the selected certificate straight
 * from the live widgets, so callers read the user's choice through `viewModel` instead of through
 * the Swing fields.
 */
package com.brisarex.dortara.app.choosers;

import app.model2.NameHolder;
import app.ui.tables.CertificateListPanel;
import app.ui.Services;

import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import com.brisarex.dortara.app.utils.SwingEventHandlers;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class P12CertificateChooserPanel extends JPanel {

    private JPanel topPanel;
    /**
     * Created in `customInitComponents`, not in `initComponents`, so it stays null until the
     * constructor has passed that step.
     */
    private CertificateListPanel certificatesListComponent;

    public CertificateListPanel getCertificatesListComponent() {
        return certificatesListComponent;
    }

    /**
     * A non-static inner class whose answers always reflect the enclosing panel's current state.
     * The name and label are the path text, and the certificate is the table's selection.
     * `setCertificate` is unsupported because a certificate can only be chosen by selecting a
     * table row.
     */
    public class P12ViewModel implements NameHolder {
        @Override
        public String getName() {
            return tokenFileField.getText();
        }

        @Override
        public void setName(String name) {
            tokenFileField.setText(name);
        }

        @Override
        public String getLabel() {
            return getName();
        }


        @Override
        public CertificateDetails getCertificate() {
            // Returns whatever item the list controller currently holds as selected, cast to
            // `CertificateDetails`.
            return (CertificateDetails) certificatesListComponent.getController().getSelectedItem();
        }

        @Override
        public void setCertificate(CertificateDetails certificate) {
            throw new UnsupportedOperationException("Not supported."); 
        }
    }

    /**
     * Built before the constructor body runs, but it only touches `tokenFileField` and
     * `certificatesListComponent` when its methods are called, so it must not be used until the
     * constructor has finished.
     */
    public final P12ViewModel viewModel=new P12ViewModel();

    /**
     * The order matters. `initComponents` creates the containers that `customInitComponents`
     * fills, and `initResourceBundles` overwrites the placeholder texts set during layout.
     * Listeners are attached last, once every widget exists.
     */
    public P12CertificateChooserPanel() {
        initComponents();
        customInitComponents();
        initResourceBundles();
        initEvents();
    }
    
    /**
     * Adds the table without a constraint, so the `BorderLayout` of `deviceCertificatesPanel`
     * places it in the centre, where it takes the whole etched area.
     */
    private void customInitComponents(){
        certificatesListComponent = new CertificateListPanel();
        deviceCertificatesPanel.add(certificatesListComponent.getTable());        
    }

    private void initResourceBundles() {
        // Localised captions with a trailing colon replace the hard-coded placeholder texts from
        // `initComponents`.
        fileTokenLabel.setText(app.bundles.StringBundles.settingsBundle.fileToken() + ":");
        tokenCertificatesLabel.setText(app.bundles.StringBundles.settingsBundle.deviceCertificates() + ":");
    }

    private void initEvents() {
        SwingEventHandlers.addButtonActionListener(browseButton, e -> {
            // When no file comes back, the handler does nothing, and both the field and the loader
            // keep their previous values.
            Optional<File> file = UiUtils.chooseOpenFile(this, "otvorte p12 subor", ImmutableList.of());
            if (file.isPresent()) {
                // The path is written into the field before the existence check, so a missing file
                // still shows as the chosen path while the loader keeps its old keystore.
                viewModel.setName(file.get().getAbsolutePath()); 
                if (!file.get().exists()) {
                    throw new DortaRaUserException(String.format(app.bundles.StringBundles.errorStrings.fileNotFound(), file.get().getName()));
                }
                // Pointing the P12TokenLoader at the new path is what refreshes the certificate list.
                certificatesListComponent.getLoader().setKeystorePath(file.get().getAbsolutePath());
            }
        });
        // A `JTextField` action fires when Enter is pressed, so typed paths are applied only then,
        // with the same existence check as the browse route.
        SwingEventHandlers.addTextFieldActionListener(tokenFileField, e -> {
            String tfn = tokenFileField.getText();
            // A relative path is resolved by `java.io.File` against the process's working
            // directory, not against any earlier chosen file.
            if (!new File(tfn).exists()) {
                throw new DortaRaUserException(String.format(app.bundles.StringBundles.errorStrings.fileNotFound(), tfn));
            }
            certificatesListComponent.getLoader().setKeystorePath(tfn);
        });
    }
    /**
     * Goes by the table's row selection rather than by the controller's selected item, so it is
     * true as soon as one or more rows are highlighted.
     */
    public boolean isCertificateSelected(){
       return certificatesListComponent.getTable().getSelectedRows().length>0;
    }

    // CheckStyle:OFF
    private JButton browseButton;
    private JLabel fileTokenLabel;
    private JLabel tokenCertificatesLabel;
    private JPanel deviceCertificatesPanel;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JTextField tokenFileField;

    /**
     * `jPanel1` fills the panel. Its first row is `jPanel3`, which holds the two captions and the
     * path field with its button, and its second row is the certificate area, which takes all
     * extra height.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        fileTokenLabel = new JLabel();
        tokenCertificatesLabel = new JLabel();
        topPanel = new JPanel();
        tokenFileField = new JTextField();
        browseButton = new JButton();
        deviceCertificatesPanel = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        setFont(UiUtils.defaultFont.get());
        // A preferred size of 460 by 316 sets the starting size that the enclosing dialog's layout
        // sees.
        setPreferredSize(new Dimension(460, 316));
        setLayout(new GridBagLayout());

        jPanel1.setLayout(new GridBagLayout());

        jPanel3.setPreferredSize(new Dimension(391, 55));
        jPanel3.setLayout(new GridBagLayout());

        fileTokenLabel.setFont(getFont());
        fileTokenLabel.setText("Súborový token");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jPanel3.add(fileTokenLabel, gridBagConstraints);

        tokenCertificatesLabel.setFont(getFont());
        tokenCertificatesLabel.setText("Certifikáty v súborovom tokene");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        // A `gridheight` of 0 equals `GridBagConstraints.REMAINDER`, so this caption runs to the
        // last row of `jPanel3`. Its `gridwidth` of 2 spans both the caption column and the field
        // column.
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(8, 0, 0, 0);
        jPanel3.add(tokenCertificatesLabel, gridBagConstraints);

        topPanel.setLayout(new BorderLayout());

        // In the centre the field stretches with the width, while the button on the east side
        // keeps its own width.
        topPanel.add(tokenFileField, BorderLayout.CENTER);

        browseButton.setText("Prehľadávať...");
        topPanel.add(browseButton, BorderLayout.EAST);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Only column 1 carries horizontal weight, so extra width goes to the path field and not
        // to the caption column.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 8, 0, 0);
        jPanel3.add(topPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jPanel3, gridBagConstraints);

        deviceCertificatesPanel.setBorder(BorderFactory.createEtchedBorder());
        deviceCertificatesPanel.setLayout(new BorderLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        // Giving the certificate area the only vertical weight in `jPanel1` lets the table grow
        // with the dialog while the header row keeps its height.
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(deviceCertificatesPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanel1, gridBagConstraints);

    }//GEN-END:initComponents
    // CheckStyle:ON

}
