/*
 * Builds a DSS private-key access entry from one alias of a Java KeyStore. The constructor copies
 * the alias's certificate, chain and private key once, so the getters just return fixed fields.
 * The entry is rejected with DSSException unless the alias is a key entry whose key is a
 * PrivateKey. A missing certificate or chain is kept as null.
 */
package com.brisarex.dortara.pkcs11;

import eu.europa.esig.dss.enumerations.EncryptionAlgorithm;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.token.DSSPrivateKeyAccessEntry;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class KSPrivateKeyEntryExt implements DSSPrivateKeyAccessEntry {

    private final String alias;
    private final CertificateToken certificate;
    /**
     * Null when the keystore returns no chain; otherwise it holds the keystore's chain in the same
     * order, each certificate converted to a CertificateToken.
     */
    private final CertificateToken[] certificateChain;
    private final PrivateKey privateKey;

    public KSPrivateKeyEntryExt(String alias, KeyStore keyStore, char[] password)
            throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException {
        this.alias = alias;

        if (!keyStore.isKeyEntry(alias)) {
            throw new DSSException("Unable to retrieve private key from keystore");
        }

        if (keyStore.getCertificate(alias) != null) {
            // Casts to X509Certificate, so a non-X.509 certificate under the alias fails with
            // ClassCastException; the chain loop below casts the same way.
            this.certificate = new CertificateToken((X509Certificate) keyStore.getCertificate(alias));
        } else {
            this.certificate = null;
        }

        if (keyStore.getCertificateChain(alias) != null) {
            List<CertificateToken> certChain = new ArrayList<>();
            for (Certificate cert : keyStore.getCertificateChain(alias)) {
                certChain.add(new CertificateToken((X509Certificate) cert));
            }
            certificateChain = certChain.toArray(new CertificateToken[certChain.size()]);
        } else {
            certificateChain = null;
        }

        // The password unlocks the key entry; if the key cannot be recovered, for example with a
        // wrong password, the keystore throws UnrecoverableKeyException.
        final Key key = keyStore.getKey(alias, password);
        if (key instanceof PrivateKey) {
            privateKey = (PrivateKey) key;
        } else {
            throw new DSSException("The key is not a private key for alias: " + alias);
        }
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public CertificateToken getCertificate() {
        return certificate;
    }

    @Override
    public CertificateToken[] getCertificateChain() {
        return certificateChain;
    }

    @Override
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    @Override
    public EncryptionAlgorithm getEncryptionAlgorithm() {
        // Derived from the certificate's public key, so this needs an entry that had a
        // certificate; with a null certificate it throws NullPointerException.
        return EncryptionAlgorithm.forKey(certificate.getPublicKey());
    }

}
