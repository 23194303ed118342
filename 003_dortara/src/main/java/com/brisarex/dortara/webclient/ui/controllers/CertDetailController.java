/*
 * Fills the certificate detail window from a CertificateHolder. init must be called after FXML
 * injection; it sets the issuer, subject, validity and SHA-256 fingerprint areas, then builds a
 * tree of the certificate's fields and extensions whose nodes each carry a label and a detail
 * text. Selecting a node copies its detail into certTxtArea. Byte values are shown through getHex
 * as spaced upper-case hex pairs, and the OK button closes the window hosting the view.
 */
package com.brisarex.dortara.webclient.ui.controllers;

import com.brisarex.dortara.qsigncommons.bytes.QHex;
import com.brisarex.dortara.webclient.models.CertificateTreeNode;
import com.brisarex.dortara.x509.CertificateHolder;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;

public class CertDetailController {
    @FXML
    protected TextArea publisherTxtArea;

    @FXML
    protected TextArea holderTxtArea;

    @FXML
    protected TextArea validityTxtArea;

    @FXML
    protected TextArea printTxtArea;

    @FXML
    protected TreeView<CertificateTreeNode> certTreeView;

    @FXML
    protected TextArea certTxtArea;

    @FXML
    protected Button okButton;

    @FXML
    void onOk(ActionEvent event) {
        // The stage is found through the button's scene, so this closes whichever window shows
        // this view.
        Stage stage = (Stage) okButton.getScene().getWindow();
        stage.close();
    }

    public void init(CertificateHolder certHolder) throws CertificateException, NoSuchAlgorithmException, IOException, NoSuchProviderException {
        publisherTxtArea.setText(certHolder.getIssuer().getDistinguishedName());
        holderTxtArea.setText(certHolder.getSubject().getDistinguishedName());
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        // Both dates use the day.month.year 24-hour pattern above, joined as "start - end".
        validityTxtArea.setText(format.format(certHolder.getStartDate().getDate()) + " - " + format.format(certHolder.getEndDate().getDate()));

        byte[] certValue = certHolder.getEncoded();
        MessageDigest hash = MessageDigest.getInstance("SHA-256");
        hash.reset();
        hash.update(certValue);
        // The fingerprint is the SHA-256 of the whole encoded certificate; reset has no effect on
        // a fresh digest.
        byte[] hashValue = hash.digest();

        // SHA-256 yields 32 bytes, so the range 0..32 covers the full digest: 32 hex pairs, each
        // followed by a space.
        printTxtArea.setText(getHex(hashValue, 0, 32));

        TreeItem<CertificateTreeNode> root = new TreeItem<>(new CertificateTreeNode("Certifikát", ""));

        TreeItem<CertificateTreeNode> version = new TreeItem<>(new CertificateTreeNode("Verzia", "v" + String.valueOf(certHolder.getVersionNumber())));
        root.getChildren().add(version);

        // The serial is turned into text, parsed back as a decimal BigInteger and rewritten in
        // base 16 before QHex formats it; for example, 255 becomes "ff".
        TreeItem<CertificateTreeNode> serialNumber = new TreeItem<>(new CertificateTreeNode("Sériové číslo", QHex.formatHexNumber(new BigInteger(String.valueOf(certHolder.getSerialNumber())).toString(16))));
        root.getChildren().add(serialNumber);

        // Shows the dotted OID of the signature algorithm, not a name.
        TreeItem<CertificateTreeNode> signAlgorithm = new TreeItem<>(new CertificateTreeNode("Podpisový algoritmus", certHolder.getSignatureAlgorithm().getAlgorithm().getId()));
        root.getChildren().add(signAlgorithm);

        TreeItem<CertificateTreeNode> publisher = new TreeItem<>(new CertificateTreeNode("Vydavateľ", certHolder.getIssuer().getDistinguishedName()));
        root.getChildren().add(publisher);

        // Grouping nodes like this one have an empty detail; their values sit in the child nodes.
        TreeItem<CertificateTreeNode> validity = new TreeItem<>(new CertificateTreeNode("Platnosť", ""));
        root.getChildren().add(validity);

        TreeItem<CertificateTreeNode> validityFrom = new TreeItem<>(new CertificateTreeNode("Platnosť od", format.format(certHolder.getStartDate().getDate())));
        validity.getChildren().add(validityFrom);

        TreeItem<CertificateTreeNode> validityTill = new TreeItem<>(new CertificateTreeNode("Platnosť do", format.format(certHolder.getEndDate().getDate())));
        validity.getChildren().add(validityTill);

        TreeItem<CertificateTreeNode> subject = new TreeItem<>(new CertificateTreeNode("Subjekt", certHolder.getSubject().getDistinguishedName()));
        root.getChildren().add(subject);

        TreeItem<CertificateTreeNode> subjectPublicKey = new TreeItem<>(new CertificateTreeNode("Verejný kľúč subjektu", ""));
        root.getChildren().add(subjectPublicKey);

        TreeItem<CertificateTreeNode> algorithm = new TreeItem<>(new CertificateTreeNode("Algoritmus", certHolder.getPublicKeyAlgorithmOid()));
        subjectPublicKey.getChildren().add(algorithm);

        TreeItem<CertificateTreeNode> publicKey = new TreeItem<>(new CertificateTreeNode("Verejný kľúč", getHex(certHolder.getPublicKey().getEncoded(), 0, certHolder.getPublicKey().getEncoded().length)));
        subjectPublicKey.getChildren().add(publicKey);

        TreeItem<CertificateTreeNode> certificateExtension = new TreeItem<>(new CertificateTreeNode("Rozšírenie certifikátu", ""));
        root.getChildren().add(certificateExtension);

        // getCriticalExtensionOIDs and getNonCriticalExtensionOIDs return null when the
        // certificate has no extensions, hence the null checks.
        Set<String> criticalExtensions = certHolder.toX509Certificate().getCriticalExtensionOIDs();
        if (criticalExtensions != null) {
            for (String oidStr : criticalExtensions) {
                // getExtensionValue returns the DER-encoded OCTET STRING around the extension
                // value, so the hex begins with that wrapper's tag and length.
                byte[] keyDer = certHolder.toX509Certificate().getExtensionValue(oidStr);
                // Critical extensions are added before non-critical ones; the order inside each
                // group follows the set's iteration, and unknown OIDs are shown as they are.
                certificateExtension.getChildren().add(new TreeItem<>(new CertificateTreeNode(convertOid(oidStr), "Hex hodnota:\n" + getHex(keyDer, 0, keyDer.length))));
            }
        }

        Set<String> noncriticalExtensions = certHolder.toX509Certificate().getNonCriticalExtensionOIDs();
        if (noncriticalExtensions != null) {
            for (String oidStr : noncriticalExtensions) {
                byte[] keyDer = certHolder.toX509Certificate().getExtensionValue(oidStr);
                certificateExtension.getChildren().add(new TreeItem<>(new CertificateTreeNode(convertOid(oidStr), "Hex hodnota:\n" + getHex(keyDer, 0, keyDer.length))));
            }
        }

        // One way to set expanded.
        root.setExpanded(true);
        // Only the root starts expanded; the validity, public key and extension groups open on
        // demand.
        certTreeView.setRoot(root);

        certTreeView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {
                // Reads the current selection rather than newValue; both give the node just
                // selected.
                certTxtArea.setText(certTreeView.getSelectionModel().getSelectedItem().getValue().getDetail());
            }
        });

    }

    /**
     * Indexed by a nibble value from 0 to 15.
     */
    final static String HEXES = "0123456789ABCDEF";

    /**
     * Writes each byte in [start, stop) as two upper-case hex digits and a space; for example,
     * 0x3C gives "3C ". start and stop must lie within raw, an empty range yields "", and a null
     * raw yields null. The capacity 3 * raw.length is exact when the whole array is converted.
     */
    public static String getHex(byte[] raw, int start, int stop) {
        if (raw == null) {
            return null;
        }
        final StringBuilder hex = new StringBuilder(3 * raw.length);
        for (int i = start; i < stop; i++) {
            final byte b = raw[i];
            // b is sign-extended when promoted to int, so it is masked before shifting to keep
            // each index in 0..15; for b = -1, (b & 0xF0) >> 4 is 15, which gives "F".
            hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
            hex.append(" ");
        }
        return hex.toString();
    }

    /**
     * Maps common X.509 and PKIX extension OIDs to readable names; any other OID is returned
     * unchanged as its dotted string.
     */
    private String convertOid(String oid) {
        if (oid.equals("2.5.29.35"))
            return "AuthorityKeyIdentifier";
        if (oid.equals("2.5.29.14"))
            return "SubjectKeyIdentifier";
        if (oid.equals("2.5.29.15"))
            return "KeyUsage";
        if (oid.equals("2.5.29.16"))
            return "PrivateKeyUsagePeriod";
        if (oid.equals("2.5.29.32"))
            return "CertificatePolicies";
        if (oid.equals("2.5.29.33"))
            return "PolicyMappings";
        if (oid.equals("2.5.29.17"))
            return "SubjectAltNames";
        if (oid.equals("2.5.29.18"))
            return "IssuerAltNames";
        if (oid.equals("2.5.29.9"))
            return "SubjectDirectoryAttributes";
        if (oid.equals("2.5.29.19"))
            return "BasicConstraints";
        if (oid.equals("2.5.29.30"))
            return "NameConstraints";
        if (oid.equals("2.5.29.36"))
            return "PolicyConstraints";
        if (oid.equals("2.5.29.37"))
            return "ExtendedKeyUsage";
        if (oid.equals("2.5.29.31"))
            return "CRLDistributionPoints";
        if (oid.equals("1.3.6.1.5.5.7.1.1"))
            return "AuthorityInfoAccess";
        if (oid.equals("1.3.6.1.5.5.7.1.11"))
            return "SubjectInfoAccess";
        if (oid.equals("1.3.6.1.5.5.7.1.2"))
            return "BiometricInfo";
        if (oid.equals("1.3.6.1.5.5.7.1.3"))
            return "QCStatements";
        if (oid.equals("1.3.36.8.2"))
            return "Procuration";
        if (oid.equals("1.3.36.8.8"))
            return "Restriction";
        return oid;
    }
}
