package certs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import truststore.TrustStore;

public class CertificateGenerator {
    /**
     * Serial numbers start at the class-load time in milliseconds, so certificates issued in
     * separate runs get distinct serials unless the clock repeats.
     */
    private static long serialCounter = System.currentTimeMillis();
    private static final char[] keystorePassword = "123456".toCharArray();

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Creates a CA (root) certificate.
     * The returned certificate should be trusted by the {@link TrustStore}
     * of the system.
     */
    public static KeyedCertificate createRootCertificate() {
        try {
            KeyPair caKey = generateKeyPair2();
            X500Name caInfo = new X500NameBuilder(BCStyle.INSTANCE)
                    .addRDN(BCStyle.C, "SK")
                    .addRDN(BCStyle.O, "Example Signing Org")
                    .addRDN(BCStyle.CN, "DortaRa Root Certificate")
                    .build();

            // The issuer and subject are the same name; validity runs 20 years from now (365 * 20
            // * 24 = 175,200 hours).
            X509v3CertificateBuilder certBuilder
                    = new JcaX509v3CertificateBuilder(caInfo,
                    CertificateHelper.nextSerialNumber(),
                    CertificateHelper.dateFromNow(0),
                    CertificateHelper.dateFromNow(365 * 20 * 24),
                    caInfo,
                    caKey.getPublic());

            JcaX509ExtensionUtils certExtUtil = new JcaX509ExtensionUtils();
            // The root is self-signed, so its authority and subject key identifiers are derived
            // from the same public key. The critical basicConstraints with CA=true and keyCertSign
            // let it sign the server certificate.
            certBuilder
                    .addExtension(Extension.authorityKeyIdentifier, false,
                            certExtUtil.createAuthorityKeyIdentifier(caKey.getPublic()))
                    .addExtension(Extension.subjectKeyIdentifier, false,
                            certExtUtil.createSubjectKeyIdentifier(caKey.getPublic()))
                    .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                    .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));

            // Signed with the root's own private key, which makes this certificate self-signed.
            ContentSigner contentSign = new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(caKey.getPrivate());
            return new KeyedCertificate(caKey, certBuilder.build(contentSign));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates a <b>server certificate</b> signed by the provided {@code KeyedCertificate}
     * with a default validity of 20 years.
     *
     * @param ca The CA certificate used for signing the generated server certificate
     */
    public static KeyedCertificate createServerCertificate(KeyedCertificate ca) {
        return createServerCertificate(ca, 365 * 20 * 24);
    }

    /**
     * Creates a <b>server certificate</b> signed by the provided {@code KeyedCertificate}.
     *
     * @param ca            The CA certificate used for signing the generated server certificate
     * @param validForHours The number of hours for which this certificate should be valid from now.
     */
    public static KeyedCertificate createServerCertificate(KeyedCertificate ca, int validForHours) {
        try {
            KeyPair subjectKey = generateKeyPair2();
            X500Name subject = new X500NameBuilder(BCStyle.INSTANCE)
                    .addRDN(BCStyle.C, "SK")
                    .addRDN(BCStyle.O, "Example Signing Org")
                    .addRDN(BCStyle.CN, "localhost")
                    .build();

            // Create the certificate builder
            X509v3CertificateBuilder certBuilder =
                    new JcaX509v3CertificateBuilder(
                            ca.getCertificate().getSubject(),
                            CertificateHelper.nextSerialNumber(),
                            CertificateHelper.dateFromNow(0),
                            CertificateHelper.dateFromNow(validForHours),
                            subject,
                            subjectKey.getPublic());

            // Add extensions
            JcaX509ExtensionUtils certExtUtil = new JcaX509ExtensionUtils();
            certBuilder
                    .addExtension(Extension.authorityKeyIdentifier, false,
                            certExtUtil.createAuthorityKeyIdentifier(ca.getKeyPair().getPublic()))
                    .addExtension(Extension.subjectKeyIdentifier, false,
                            certExtUtil.createSubjectKeyIdentifier(subjectKey.getPublic()))
                    .addExtension(Extension.subjectAlternativeName, false,
                            new GeneralNames(new GeneralName[]{
                                    new GeneralName(GeneralName.dNSName, "localhost"),
                                    new GeneralName(GeneralName.iPAddress, "127.0.0.1")}))
                    .addExtension(Extension.basicConstraints, false, new BasicConstraints(false))
                    .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment))
                    .addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));

            // Sign the certificate using the CA's private key
            ContentSigner contentSign =
                    new JcaContentSignerBuilder("SHA256withRSA")
                            .setProvider("BC")
                            .build(ca.getKeyPair().getPrivate());

            return new KeyedCertificate(subjectKey, certBuilder.build(contentSign));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the BC provider's default RSA key size, since no size is set.
     */
    private static KeyPair generateKeyPair2() throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "BC");
        return keyPairGenerator.generateKeyPair();
    }

    /**
     * Exports the provided certificate into binary format, ready
     * to be written into a file.
     * <p>
     * The certificate is stored along with the private key in
     * a JKS keystore, followed by the issuer certificate if one is given.
     *
     * @param certificate       The certificate to export
     * @param issuerCertificate The issuing certificate, or {@code null}
     * @return The keystore in binary format
     */
    public static byte[] exportKeyStore(KeyedCertificate certificate, KeyedCertificate issuerCertificate) {
        try {
            KeyStore ks = KeyStore.getInstance("JKS");
            // Loading with a null stream creates an empty keystore.
            ks.load(null, keystorePassword);

            X509Certificate[] chain;
            // With no issuer, the chain holds only the certificate itself; otherwise the leaf
            // comes first and the issuer follows, which is the order PrivateKeyEntry expects.
            if (issuerCertificate == null) {
                chain = new X509Certificate[]{
                        CertificateHelper.toX509Certificate(certificate.getCertificate())
                };
            } else {
                chain = new X509Certificate[]{
                        CertificateHelper.toX509Certificate(certificate.getCertificate()),
                        CertificateHelper.toX509Certificate(issuerCertificate.getCertificate())

                };
            }
            KeyStore.PrivateKeyEntry entry = new KeyStore.PrivateKeyEntry(
                    certificate.getKeyPair().getPrivate(),
                    chain
            );
            // The single entry uses alias "1" and protects the key with the same password as the
            // store, so readers must use that alias and password.
            ks.setEntry("1", entry, new KeyStore.PasswordProtection(keystorePassword));

            try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
                ks.store(stream, keystorePassword);
                return stream.toByteArray();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Stores the provided certificate as a trusted certificate
     * in the local system's truststore.
     *
     * @param truststore  The system's trust store
     * @param tag         The tag identifying the certificate in the trust store
     * @param certificate The certificate to be installed
     */
    public static void installCertificate(TrustStore truststore, String tag, KeyedCertificate certificate) {
        // Any existing entry under the tag is removed first, so repeated installs replace the
        // certificate rather than duplicate it.
        if (truststore.hasCertificate(tag))
            truststore.deleteCertificate(tag);

        try {
            truststore.storeCertificate(tag, certificate.getCertificate().getEncoded());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Small static helpers for validity dates, serial numbers and conversion from BC holders to
     * JCA certificates.
     */
    public static class CertificateHelper {
        public static Date dateFromNow(int hours) {
            // Hours are converted to seconds, added to the current time truncated to whole
            // seconds, then scaled back to milliseconds, so sub-second precision is dropped. The
            // product hours * 60 * 60 is int arithmetic and overflows above about 596,523 hours;
            // 20 years is 365 * 20 * 24 = 175,200 hours, or 630,720,000 seconds, which still fits.
            long timestamp = (System.currentTimeMillis() / 1000) + (hours * 60 * 60);
            return new Date(timestamp * 1000);
        }

        /**
         * Synchronized so concurrent callers never receive the same serial; each call returns the
         * current value and then increments it.
         */
        public static synchronized BigInteger nextSerialNumber() {
            return BigInteger.valueOf(serialCounter++);
        }

        /**
         * Converts by re-encoding to DER and parsing with the BC certificate factory.
         */
        public static X509Certificate toX509Certificate(X509CertificateHolder holder) throws GeneralSecurityException, IOException {
            return (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
                    .generateCertificate(new ByteArrayInputStream(holder.getEncoded()));
        }
    }
}
