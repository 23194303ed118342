/*
 * Lists the certificates from the remote mobile store. Building the panel opens the browser login
 * window and waits for its result. A failed login throws `DortaRaRuntimeException` out of the
 * constructor, and an interrupted one leaves the table unloaded. After a successful login the
 * table's loader reloads the list. The view model exposes the table's selected certificate, while
 * its label and its setter are unsupported.
 */
package com.brisarex.dortara.app.choosers;

import app.model.QMobileEntry;
import app.ui.tables.TokenListPanel;
import app.ui.Services;
import com.google.common.base.Throwables;
import com.brisarex.dortara.app.settings.views.WaitingForBrowserLogin;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import com.brisarex.dortara.app.utils.UiUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel listing certificates available in the DortaRa Mobile store in a single table under a
 * heading.
 */
public class QMobileCertificateChooserPanel extends JPanel {

    /**
     * An inner view model whose certificate always reflects the current table selection. Asking it
     * for a label or setting a certificate throws `UnsupportedOperationException`.
     */
    public class QMobileViewModel extends QMobileEntry {
        @Override
        public String getLabel() {
            throw new UnsupportedOperationException("Not supported."); 
        }

        @Override
        public CertificateDetails getCertificate() {
            return (CertificateDetails) certificatesListComponent.getController().getSelectedItem();
        }

        @Override
        public void setCertificate(CertificateDetails certificate) {
            throw new UnsupportedOperationException("Not supported."); 
        }
    }

    /**
     * Created before the constructor body. `getCertificate` needs `certificatesListComponent`, so
     * it works only once the constructor has finished.
     */
    public final QMobileViewModel viewModel=new QMobileViewModel();

    /**
     * Because the login runs inside `customInitComponents`, constructing this panel blocks on the
     * browser login and can fail with an exception before the captions are set.
     */
    public QMobileCertificateChooserPanel() {
        initComponents();
        customInitComponents();
        initResourceBundles();
        initEvents();
    }

    public TokenListPanel getCertificatesListComponent() {
        return certificatesListComponent;
    }
    private TokenListPanel certificatesListComponent;
    
    /**
     * Runs after `initComponents`, because it adds the table to `deviceCertificatesPanel`, which
     * is created there.
     */
    private void customInitComponents(){
        certificatesListComponent = new TokenListPanel();
        deviceCertificatesPanel.add(certificatesListComponent.getTable());        
        // The mobile store's certificates are read when the chooser is made, after the browser
        // login window has signed the user in; a failed login is shown, a cancelled one lists none.
        WaitingForBrowserLogin.LoginResult login = WaitingForBrowserLogin.showWindow(null);
        if (!login.succeeded) {
            // The message shown is that of the deepest cause in `login.exception`, and the full
            // exception is kept as the cause for diagnosis.
            throw new DortaRaRuntimeException(Throwables.getRootCause(login.exception).getMessage(), login.exception);
        }
        // When the login was interrupted, no reload happens and the table stays empty, so
        // `isCertificateSelected` is false.
        if (!login.interrupted) {
            certificatesListComponent.getLoader().reload();
        }
    }

    private void initResourceBundles() {
        // The localised caption with a colon replaces the placeholder heading from
        // `initComponents`.
        certificatesLabel.setText(app.bundles.StringBundles.settingsBundle.qmobileCertificates() + ":");
    }

    /**
     * No listeners are attached. Selection is read only on demand, through `isCertificateSelected`
     * and the view model.
     */
    private void initEvents() {
    }
    public boolean isCertificateSelected(){
       return certificatesListComponent.getTable().getSelectedRows().length>0;
    }


    // CheckStyle:OFF
    private JPanel deviceCertificatesPanel;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JLabel certificatesLabel;

    /**
     * The layout follows the file-token panel, with a single heading row above an etched
     * certificate area that takes all extra space.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        certificatesLabel = new JLabel();
        deviceCertificatesPanel = new JPanel();

        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        setFont(UiUtils.defaultFont.get());
        setPreferredSize(new Dimension(460, 316));
        setLayout(new GridBagLayout());

        jPanel1.setLayout(new GridBagLayout());

        // A preferred height of 23 sizes this row for the one-line heading.
        jPanel3.setPreferredSize(new Dimension(391, 23));
        jPanel3.setLayout(new GridBagLayout());

        certificatesLabel.setFont(getFont());
        certificatesLabel.setText("Certifikáty dostupné vo vzdialenom ulozisku DortaRa Mobile");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jPanel3.add(certificatesLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        // The 8-pixel bottom inset separates the heading from the table.
        gridBagConstraints.insets = new Insets(0, 0, 8, 0);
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

    }//GEN-END:initComponents
    // CheckStyle:ON

}
