/*
 * Wraps one parsed X.509 certificate held as a Bouncy Castle X509CertificateHolder and answers
 * questions about it: names, validity, extensions, issuer links, self-signing, OCSP and CRL
 * locations, hashes and encodings. Every constructor fixes the holder first and then reads the
 * subject common name through getSubject. The inner HolderExtensions, CertificateType and Validity
 * classes hold no data of their own and re-read that same holder on each call. Encoded bytes, the
 * Java X509Certificate and the subject and issuer Name objects are built lazily on first request
 * and cached in unsynchronized fields, so later calls return the stored instances. Signature
 * checks go through the Java certificate built by toX509Certificate, while name comparisons use
 * DER bytes taken from the ASN.1 structure.
 */
package com.brisarex.dortara.x509;

import com.brisarex.dortara.crypto.MessageDigestUtil;
import com.brisarex.dortara.crypto.interfaces.ICertificate;
import com.brisarex.dortara.exceptions.CertificateParseException;
import com.google.common.base.Predicate;
import com.google.common.base.Throwables;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.qualified.QCStatement;
import org.bouncycastle.cert.X509CertificateHolder;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Bouncy Castle wrapper to work with X509 certificates
 */
public class CertificateHolder implements ICertificate {
    private final static XLogger logger = XLoggerFactory.getXLogger(CertificateHolder.class);
    public static final String OID_QCP_SK = "1.3.158.36061701.0.0.0.1.2.2";
    /**
     * Statement id whose statement info getQCTypes reads as a sequence of object identifiers.
     */
    public static final ASN1ObjectIdentifier OID_QC_TYPE = new ASN1ObjectIdentifier("0.4.0.1862.1.6");
    /**
     * getUnrecognizedExtensions returns every extension whose OID is absent from this list,
     * whether or not that extension is critical.
     */
    private final static List<ASN1ObjectIdentifier> RECOGNIZED_EXTENSIONS = Arrays.asList(
            Extension.keyUsage,
            Extension.certificatePolicies,
            Extension.basicConstraints,
            Extension.cRLDistributionPoints,
            Extension.authorityInfoAccess,
            Extension.authorityKeyIdentifier,
            Extension.subjectKeyIdentifier,
            Extension.qCStatements,
            Extension.subjectAlternativeName
    );

    // These prevent from reparsing
    private final String commonName;
    /**
     * The parsed certificate that every accessor reads; it is assigned once in each constructor
     * and never replaced.
     */
    private final X509CertificateHolder bouncyHolder;
    /**
     * Filled on the first getEncoded() call; null means the default encoding has not been computed
     * yet.
     */
    private byte[] certdata = null;
    /**
     * One cached encoding per encoding name passed to getEncoded(String), for example "DER".
     */
    private final Map<String, byte[]> certdataEnc = new HashMap<String, byte[]>();
    /**
     * Built once by toX509Certificate and reused by both signature checks.
     */
    private X509Certificate javaX509Holder;
    /**
     * Lazily created by getIssuer and getSubject; the holder never changes after construction, so
     * a cached Name cannot go stale.
     */
    private Name issuerCached;
    private Name subjectCached;
    /**
     * Stateless view over bouncyHolder, so each getter call parses the extension again.
     */
    private HolderExtensions extensions = new HolderExtensions();
    private CertificateType certificateType = new CertificateType();
    public final HolderExtensions getExtensions() {
        return extensions;
    }

    @Override
    public final CertificateType getCertificateType() {
        return certificateType;
    }

    /**
     * Typed accessors for single extensions. Each object getter returns null when the extension,
     * or for some getters the whole extension block, is absent, while the list getters return an
     * empty list instead.
     */
    public class HolderExtensions{
        public ExtendedKeyUsage getExtendedKeyUsage() {
            Extensions ext = bouncyHolder.getExtensions();
            return ext != null ? ExtendedKeyUsage.fromExtensions(ext) : null;
        }

        public KeyUsage getKeyUsage() {
            Extensions ext = bouncyHolder.getExtensions();
            return ext != null ? KeyUsage.fromExtensions(ext) : null;
        }

        public BasicConstraints getBasicConstraints() {
            Extensions ext = bouncyHolder.getExtensions();
            return ext != null ? BasicConstraints.fromExtensions(ext) : null;
        }

        /**
         * Reads from the TBS part rather than the holder. It returns an empty immutable list when
         * there are no extensions or no certificatePolicies extension, otherwise a LinkedList in
         * encoded order.
         */
        public List<PolicyInformation> getCertificatePolicies() {
            TBSCertificate tbsCertificate = toASN1Structure().getTBSCertificate();

            if (tbsCertificate == null || tbsCertificate.getExtensions() == null) {
                return ImmutableList.of();
            }

            Extension policyExtension = tbsCertificate.getExtensions().getExtension(new ASN1ObjectIdentifier(Extension.certificatePolicies.toString()));
            if (policyExtension == null) {
                return ImmutableList.of();
            }

            // Unchecked cast: a certificatePolicies value that is not a sequence throws
            // ClassCastException instead of yielding an empty list.
            ASN1Sequence sequence = (ASN1Sequence) policyExtension.getParsedValue();
            List<PolicyInformation> policies = new LinkedList<>();
            for (int i = 0; i < sequence.size(); i++) {
                PolicyInformation polInfo = PolicyInformation.getInstance((ASN1Sequence) sequence.getObjectAt(i));
                policies.add(polInfo);
            }

            return policies;
        }

        /**
         * True only if some successfully parsed QC statement carries exactly the given id; entries
         * that getQCStatements dropped as unparseable can never match.
         */
        public boolean hasQCStatement(final ASN1ObjectIdentifier qcOid) {
            boolean hasQcStatement = false;

            List<QCStatement> qcStatements = getQCStatements();
            if (qcStatements != null) {
                hasQcStatement = FluentIterable.from(qcStatements).firstMatch(new Predicate<QCStatement>() {
                    @Override
                    public boolean apply(QCStatement input) {
                        return qcOid.equals(input.getStatementId());
                    }
                }).isPresent();
            }

            return hasQcStatement;
        }

        /**
         * Returns an empty immutable list when the extension is missing. Otherwise each entry is
         * parsed on its own, and a failing entry is logged with the common name and skipped, so
         * one bad statement does not hide the others.
         */
        public List<QCStatement> getQCStatements() {
            Extension ext = bouncyHolder.getExtension(Extension.qCStatements);
            if (ext == null) {
                return ImmutableList.of();
            }
            ASN1Sequence dns = (ASN1Sequence) ext.getParsedValue();

            List<QCStatement> list = new LinkedList<>();
            for (int i = 0; i < dns.size(); i++) {
                try {
                    QCStatement qcs = QCStatement.getInstance(dns.getObjectAt(i));
                    list.add(qcs);
                } catch (Exception e) {
                    logger.warn("Unable to parse the qCStatements extension for certificate {}", commonName, e);
                }
            }

            return list;
        }

        /**
         * Collects the OIDs listed by every statement whose id is OID_QC_TYPE, in order. For
         * example, two such statements listing one and two OIDs give a list of three. A malformed
         * statement info throws here rather than being skipped.
         */
        public List<ASN1ObjectIdentifier> getQCTypes() {
            List<ASN1ObjectIdentifier> result = new LinkedList<>();

            for (QCStatement qcStatement : getQCStatements()) {
                if (OID_QC_TYPE.equals(qcStatement.getStatementId())) {
                    ASN1Sequence seq = ASN1Sequence.getInstance(qcStatement.getStatementInfo());
                    for (ASN1Encodable asN1Encodable : seq) {
                        result.add(ASN1ObjectIdentifier.getInstance(asN1Encodable));
                    }
                }
            }

            return result;
        }
        /**
         * Null when the extension is absent; getWebCrl checks for the extension before calling
         * this.
         */
        public CRLDistPoint getCrlDistributionPoints() {
            Extension ext = bouncyHolder.getExtension(Extension.cRLDistributionPoints);
            return ext != null ? CRLDistPoint.getInstance(ext.getParsedValue()) : null;
        }

        public AuthorityKeyIdentifier getAuthorityKeyIdentifier() {
            Extensions ext = bouncyHolder.getExtensions();
            return ext != null ? AuthorityKeyIdentifier.fromExtensions(ext) : null;

        }

        public AuthorityInformationAccess getAuthorityInformationAccess() {
            Extension ext = bouncyHolder.getExtension(Extension.authorityInfoAccess);
            return ext != null ? AuthorityInformationAccess.getInstance(ext.getParsedValue()) : null;
        }

        public SubjectKeyIdentifier getSubjectKeyIdentifier() {
            Extension ext = bouncyHolder.getExtension(Extension.subjectKeyIdentifier);
            return ext != null ? SubjectKeyIdentifier.getInstance(ext.getParsedValue()) : null;
        }

    }



    /**
     * Classification answers computed on every call from the holder. isEndUser is the plain
     * negation of isCa, so a certificate with no basicConstraints counts as an end user.
     */
    public class CertificateType  implements CertificateTypeInterface{

        @Override
        public boolean isCa(){

            BasicConstraints basicConstraints = getExtensions().getBasicConstraints();
            return basicConstraints != null ? basicConstraints.isCA() : false;
        }
        @Override
        public boolean isEndUser(){
           return !isCa();
        }

        /**
         * Compares the DER-encoded subject and issuer names byte for byte and verifies no
         * signature; the outer isSelfSigned(true) adds that. An encoding failure is logged and
         * reported as not self-signed.
         */
        @Override
        public boolean isSelfSigned(){
            try {
                Certificate certificate = toASN1Structure();
                byte[] subject = certificate.getSubject().getEncoded("DER");
                byte[] issuer = certificate.getIssuer().getEncoded("DER");
                return Arrays.equals(subject, issuer);
            } catch (IOException ex) {
                logger.error(ex.getMessage(), ex);

            }
            return false;
        }
    }
    /**
     * Parses the given encoded bytes and rethrows any IOException unchecked. The common name is
     * read here, so a problem reading the subject surfaces at construction.
     */
    public CertificateHolder(byte[] bytes) {
        try {
            bouncyHolder = new X509CertificateHolder(bytes);
            this.commonName = getSubject().getCommonName();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public CertificateHolder(X509CertificateHolder certificate) {
        bouncyHolder = certificate;
        this.commonName = getSubject().getCommonName();
    }

    public CertificateHolder(Certificate certificate) {

        bouncyHolder = new X509CertificateHolder(certificate);
        this.commonName = getSubject().getCommonName();
    }

    /**
     * Accepts any ASN.1 object that Certificate.getInstance can turn into a certificate, then
     * delegates to the Certificate constructor.
     */
    public CertificateHolder(ASN1Encodable asN1Encodable) {
        this(Certificate.getInstance(asN1Encodable));

    }

    public X509CertificateHolder toX509CertificateHolder(){
        return bouncyHolder;
    }
    /**
     * Decodes a new Java certificate from getEncoded() on every call, unlike toX509Certificate,
     * which caches its result; getPublicKey uses this path.
     */
    public java.security.cert.Certificate toJavaCertificate() throws IOException, CertificateException, NoSuchProviderException {
        CertificateFactory fac = CertificateFactory.getInstance("X509");
        java.security.cert.Certificate cert = fac.generateCertificate(new ByteArrayInputStream(getEncoded()));
        return cert;

    }

    /**
     * Lazily decodes the DER encoding through the platform X.509 factory and keeps the result. On
     * failure the error is logged and rethrown unchecked, the field stays null, and the next call
     * tries again.
     */
    public X509Certificate toX509Certificate() {
        if (javaX509Holder == null) {
            try (ByteArrayInputStream bais = new ByteArrayInputStream(this.getEncoded("DER"))) {
                CertificateFactory fac = CertificateFactory.getInstance("X.509");
                javaX509Holder = (X509Certificate) fac.generateCertificate(bais);
            } catch (IOException | CertificateException ex) {
                logger.error(ex.getMessage(),ex);
                throw Throwables.propagate(ex);
            }
        }
        return javaX509Holder;
    }


    public Certificate toASN1Structure() {
        return bouncyHolder.toASN1Structure();
    }
    /**
     * Looks only at the critical set, so an extension that is present but non-critical gives
     * false.
     */
    public boolean hasCriticalExtension(ASN1ObjectIdentifier oid){
        return bouncyHolder.getCriticalExtensionOIDs().contains(oid);
    }


    /**
     * Requires matching subject and issuer names first, and only then, if asked, verifies the
     * signature with the certificate's own public key. Example: a certificate whose issuer equals
     * its subject but which another key signed returns false with checkSignature true and true
     * with false.
     */
    @Override
    public boolean isSelfSigned(boolean checkSignature) {
        boolean isss = getCertificateType().isSelfSigned();
        if (!isss) {
            return false;
        }
        if (checkSignature) {
            try {

                X509Certificate certX509 = toX509Certificate();
                certX509.verify(certX509.getPublicKey());
                return isss;
            } catch ( CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException ex) {
                logger.error(ex.getMessage(),ex);
                return false;
            }
        }

        return isss;

    }

    /**
     * The no-argument form always includes the signature check, which makes it stricter than
     * getCertificateType().isSelfSigned().
     */
    @Override
    public boolean isSelfSigned() {
        return isSelfSigned(true);
    }

    public int getVersionNumber() {
        return bouncyHolder.getVersionNumber();
    }

    public ASN1Integer getSerialNumber() {
        return toASN1Structure().getSerialNumber();
    }

    /**
     * Returns the same value as getSerialNumber.
     */
    public ASN1Integer getSerialNumbers() {
        return toASN1Structure().getSerialNumber();
    }

    public AlgorithmIdentifier getSignatureAlgorithm() {
        return bouncyHolder.getSignatureAlgorithm();
    }

    @Override
    public Time getStartDate() {
        return toASN1Structure().getStartDate();
    }


    @Override
    public Time getEndDate() {
        return toASN1Structure().getEndDate();
    }

    /**
     * Each call returns a new view, and its answers use the clock at the moment each method runs.
     */
    public Validity getValidity() {
        return new Validity();
    }

    /**
     * The validity period read against the current time; a certificate expiring within 30 days
     * counts as expiring soon, as in the application's daily expiry warning.
     */
    public class Validity {
        /**
         * The end of the validity period (notAfter).
         */
        public Date getDate() {
            return getEndDate().getDate();
        }

        /**
         * Both bounds are inclusive, so a certificate counts as valid at exactly its notBefore and
         * notAfter instants.
         */
        public boolean isValid() {
            Date now = new Date();
            return !now.before(getStartDate().getDate()) && !now.after(getEndDate().getDate());
        }

        public boolean isExpiringSoon() {
            // Compares the milliseconds left with 30 days, or 2,592,000,000 ms. That value exceeds
            // the int range, which is why the product starts from a long. Once notAfter has passed
            // the difference is negative, so an expired certificate also satisfies this.
            return getEndDate().getDate().getTime() - System.currentTimeMillis() <= 30L * 24 * 60 * 60 * 1000;
        }
    }

    /**
     * Computes the default encoding on the first call and returns that same array instance
     * afterwards; getHash and equalsSource both read it.
     */
    public byte[] getEncoded() throws IOException {
        if(certdata==null){
            certdata=toASN1Structure().getEncoded();
        }
        return certdata;

    }
    /**
     * The first request for an encoding name computes and stores the bytes; later requests with
     * the same name return the stored array.
     */
    @Override
    public byte[] getEncoded(String encoding) throws IOException {
        if(certdataEnc.get(encoding)==null) {
            certdataEnc.put(encoding, toASN1Structure().getEncoded(encoding));
        }
        return certdataEnc.get(encoding);

    }

    /**
     * The constructors call this right after setting bouncyHolder to fill commonName, so it must
     * depend only on the holder.
     */
    public final Name getSubject() {
        if (subjectCached == null) {
            subjectCached = new Name(bouncyHolder.getSubject());
        }
        return subjectCached;
    }

    public X500Name getSubjectX500() {
        return bouncyHolder.getSubject();
    }

    public Name getIssuer() {
        if (issuerCached == null) {
            issuerCached = new Name(bouncyHolder.getIssuer());
        }
        return issuerCached;

    }
    /**
     * Not cached, unlike getEncoded. isIssuedByDontCheckSignature compares these issuer bytes with
     * the candidate CA's subject bytes.
     */
    @Override
    public byte[] getSubjectEncoded(String encoding) throws IOException {

        return toASN1Structure().getSubject().getEncoded(encoding);
    }
    @Override
    public byte[] getIssuerEncoded(String encoding) throws IOException {
        return toASN1Structure().getIssuer().getEncoded(encoding);
    }
    @Override
    @Deprecated
    public TBSCertificate getTBSCertificate() {
        return toASN1Structure().getTBSCertificate();
    }

    public SubjectPublicKeyInfo getSubjectPublicKeyInfo() {
        return bouncyHolder.getSubjectPublicKeyInfo();
    }

    /**
     * Null when the certificate has no subjectKeyIdentifier extension.
     */
    @Override
    public byte[] getSubjectKeyIdentifierValue() {

        SubjectKeyIdentifier value = getExtensions().getSubjectKeyIdentifier();
        return value != null ? value.getKeyIdentifier() : null;
    }

    @Override
    public byte[] getAuthorityKeyIdentifierValue() {


        // Only the keyIdentifier field of the authority key identifier is returned; its issuer
        // name and serial fields are not read.
        AuthorityKeyIdentifier value = getExtensions().getAuthorityKeyIdentifier();
        return value != null ? value.getKeyIdentifier() : null;
    }

    public GeneralNames getSubjectAltName() {
        Extension ext = bouncyHolder.getExtension(Extension.subjectAlternativeName);
        return ext != null ? GeneralNames.getInstance(ext.getParsedValue()) : null;
    }
    /**
     * Returns the first URI starting with "http" taken from a distribution point that has no
     * reasons, no CRL issuer and a full name. Points that don't meet all three are skipped.
     * Returns null when there are no extensions, no CRL extension or no such URI.
     */
    @Override
    public String getWebCrl() {
        String webAddres = null;
        Extensions tmpExtensions = toASN1Structure().getTBSCertificate().getExtensions();
        if (tmpExtensions == null) return null;
        Extension extensionCrl = tmpExtensions.getExtension(new ASN1ObjectIdentifier(Extension.cRLDistributionPoints.toString()));
        if (extensionCrl != null) {
            CRLDistPoint distPoints = getExtensions().getCrlDistributionPoints();

            for (DistributionPoint point : distPoints.getDistributionPoints()) {
                // Once an earlier point has produced a match, the method returns before examining
                // the next point.
                if (webAddres != null) {
                    return webAddres;
                }
                if ((point.getReasons() == null) && (point.getCRLIssuer() == null)
                        && (point.getDistributionPoint().getType() == DistributionPointName.FULL_NAME)) {

                    // A full-name distribution point holds GeneralNames, which is what makes this
                    // cast hold inside the branch.
                    GeneralNames generalNames = (GeneralNames) point.getDistributionPoint().getName();
                    for (GeneralName name : generalNames.getNames()) {
                        if (name.getTagNo() == GeneralName.uniformResourceIdentifier) {
                            DERIA5String str = (DERIA5String) name.getName();
                            if (str.getString().startsWith("http")) {
                                webAddres = str.getString();
                                // Leaves only the inner name loop; the match is returned at the
                                // next step of the outer loop or at the final return.
                                break;
                            }

                        }
                    }
                }
            }
            return webAddres;
        }
        return webAddres;
    }

    /**
     * Verifies this certificate's signature against the CA's public key only, checking no names,
     * validity dates or CA flag. Any failure is logged and gives false.
     */
    public boolean checkCertificateSignature(CertificateHolder ca) {
        try {

            X509Certificate certX509 = toX509Certificate();
            X509Certificate caX509 = ca.toX509Certificate();
            certX509.verify(caX509.getPublicKey());
            return true;
        } catch ( CertificateException | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | SignatureException ex) {
            logger.error(ex.getMessage(),ex);
            return false;
        }


    }

    /**
     * Checks the issuing relationship structurally, without verifying any signature.
     */
    public boolean isIssuedByDontCheckSignature(CertificateHolder ca) {
       return isIssuedByDontCheckSignature(ca, null);
    }

    /**
     * The CA needs basicConstraints with cA set, and its DER subject must equal this certificate's
     * DER issuer. Key identifiers are compared only when both exist, so names alone decide
     * otherwise; e.g. matching names with an authority key id but a CA lacking a subject key id
     * give true. Errors are logged and rethrown as RuntimeException.
     */
    @Deprecated
    public boolean isIssuedByDontCheckSignature(CertificateHolder ca, Date time) {

        try {
            if (!ca.getCertificateType().isCa()) {
                return false;
            }
            byte[] subject = ca.getSubjectEncoded("DER");
            byte[] issuer = getIssuerEncoded("DER");
            if (!Arrays.equals(subject, issuer)) {
                return false;
            }
            byte[] subjectKey = ca.getSubjectKeyIdentifierValue();
            byte[] authorityKey = getAuthorityKeyIdentifierValue();
            if (subjectKey != null && authorityKey != null) {
                if (!Arrays.equals(subjectKey, authorityKey)) {
                    return false;
                }
            }


            return true;

        } catch (Throwable ex) {
            logger.error(ex.getMessage(),ex);
            throw new RuntimeException(ex);
        }


    }

    /**
     * Walks the extension OIDs in certificate order and keeps each extension not listed in
     * RECOGNIZED_EXTENSIONS, so the result is empty when every OID is known.
     */
    public List<Extension> getUnrecognizedExtensions() {
        LinkedList<Extension> extensions = new LinkedList<>();
        List oidList = bouncyHolder.getExtensionOIDs();

        for (Object item : oidList) {

            ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) item;
            if (!RECOGNIZED_EXTENSIONS.contains(oid)) {
                Extension ext = bouncyHolder.getExtension(oid);
                extensions.add(ext);
            }

        }

        return extensions;
    }

    /**
     * Digests the default encoding from getEncoded with the algorithm the given OID names, via
     * MessageDigestUtil. Any failure is logged and rethrown unchecked.
     */
    public byte[] getHash(String oidHashAlgorithm) {
        try {
            return MessageDigestUtil.digest(oidHashAlgorithm, this.getEncoded());
        } catch (Exception ex) {
            logger.error(ex.getMessage(),ex);
            throw Throwables.propagate(ex);
        }
    }

    /**
     * Hashes the same bytes with MessageDigestUtil's default algorithm; failures are rethrown
     * without being logged.
     */
    public byte[] getHash() {
        try {
            return MessageDigestUtil.digestWithDefault(this.getEncoded());
        } catch (Exception ex) {
            throw Throwables.propagate(ex);
        }
    }

    /**
     * Goes through toJavaCertificate, so each call decodes a new Java certificate instead of using
     * the cached one.
     */
    public PublicKey getPublicKey() throws IOException, CertificateException, NoSuchProviderException {
        return toJavaCertificate().getPublicKey();
    }
    /**
     * Dotted OID string of the subject public key algorithm, read directly from the ASN.1
     * structure.
     */
    public String getPublicKeyAlgorithmOid(){
        return bouncyHolder.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm().getId();
    }
    /**
     * Extracts OCSP URLs given as URI access locations from the certificate
     *
     * @return list of OCSP URLs, empty if there are none
     */

    public List<String> getOcspUrls() {
        List<String> ocspUrls = new ArrayList<>();
        AuthorityInformationAccess authorityInformation = getExtensions().getAuthorityInformationAccess();
        if (authorityInformation == null) {
            return ocspUrls;
        }

        for (AccessDescription ad : authorityInformation.getAccessDescriptions()) {
            // Only OCSP access descriptions count; CA-issuer and other access methods are ignored.
            if (ad.getAccessMethod().equals(AccessDescription.id_ad_ocsp)) {
                // Only URI access locations are supported
                if (ad.getAccessLocation().getTagNo() ==6) {
                    ocspUrls.add( ad.getAccessLocation().getName().toString() );
                }
            }
        }
        return ocspUrls;
    }

    /**
     * Applies the same selection as getOcspUrls but stops at the first qualifying entry, and it
     * also skips entries whose method or location is null.
     */
    public boolean supportOcspResponder(){
        AuthorityInformationAccess authorityInformation = getExtensions().getAuthorityInformationAccess();
        if(authorityInformation!=null&&authorityInformation.getAccessDescriptions()!=null&&authorityInformation.getAccessDescriptions().length!=0) {
            for (AccessDescription ad : authorityInformation.getAccessDescriptions()) {
                if (ad.getAccessMethod() != null && ad.getAccessLocation() != null && ad.getAccessMethod().equals(AccessDescription.id_ad_ocsp)) {
                    // Only URI access locations are supported
                    if (ad.getAccessLocation().getTagNo() ==6 ) {
                        return true;
                    }
                }
            }
        }
        return false;


    };


    @Override
    public String toString() {

        // Reads the common name through the cached subject Name.
        return getSubject().getCommonName();
    }

    /**
     * Parses the given certificate in ASN.1 DER encoding
     */
    public static CertificateHolder parse(byte[] certificateData) {
        // Reads one top-level object and requires it to be a sequence; any data after it is
        // ignored. A first object of another type throws ClassCastException rather than
        // CertificateParseException.
        try (ASN1InputStream asn1In = new ASN1InputStream(certificateData)) {
            ASN1Sequence seq = (ASN1Sequence) asn1In.readObject();
            return new CertificateHolder(Certificate.getInstance(seq));
        } catch (IOException ex) {
           logger.error(ex.getMessage(),ex);
           throw new CertificateParseException(ex);
        }

    }

    /**
     * Comparing the encoded form of loaded certificate against a provided certificate
     * @param certificateToMatch - input certificate.
     * @return false if there is an mismatch, otherwise true
     */
    public boolean equalsSource(byte[] certificateToMatch) {
        // A null input counts as a mismatch, not an error.
        if (certificateToMatch == null) {
            return false;
        }

        try {
            // Byte-for-byte comparison with the default encoding, so the same certificate supplied
            // in another form, such as PEM text, does not match.
            return Arrays.equals(certificateToMatch, getEncoded());
        } catch (IOException ex) {
            logger.catching(ex);
        }
        return false;

    }
}
