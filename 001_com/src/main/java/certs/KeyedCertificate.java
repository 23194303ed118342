/*
 * Pairs an X.509 certificate holder with the key pair whose public key it certifies, so callers
 * can export the certificate and still use the matching private key for signing or keystores.
 */
package certs;

import java.security.KeyPair;

import org.bouncycastle.cert.X509CertificateHolder;

/**
 * Holds a certificate and its key pair
 */
public class KeyedCertificate {
    private final KeyPair keyPair;
    private final X509CertificateHolder certificate;

    public KeyedCertificate(KeyPair keyPair, X509CertificateHolder certificate) {
        this.keyPair = keyPair;
        this.certificate = certificate;
    }

    public KeyPair getKeyPair() {
        return this.keyPair;
    }

    public X509CertificateHolder getCertificate() {
        return certificate;
    }
}
