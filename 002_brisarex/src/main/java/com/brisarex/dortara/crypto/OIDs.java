/*
 * Dotted OID strings for CMS and CAdES signed attributes, content types, commitment types and
 * time-stamp attributes, shared as compile-time constants.
 */
package com.brisarex.dortara.crypto;

public class OIDs {
    /**
     * Several constants here share one value under two names, e.g. oidCertValues and
     * oidCmsAttributeCertificateValues. Comparing against either matches the same attribute, but
     * both names cannot be case labels in one switch, because duplicate labels do not compile.
     */
    public static final String oidCertValues = "1.2.840.113549.1.9.16.2.23"; // CAdES: certificate-values
    public static final String oidRevocationValues = "1.2.840.113549.1.9.16.2.24"; // CAdES: revocation-values
    public static final String oidSignaturePolicyId = "1.2.840.113549.1.9.16.2.15"; // CAdES: EPES policy id
    public static final String oidSignaturePolicyStore = "0.4.0.19122.1.3"; // CAdES: signature-policy-store
    public static final String oidCommitmentTypeIndication = "1.2.840.113549.1.9.16.2.16"; // CAdES: commitment type indication

    public static final String oidPkcsContentType = "1.2.840.113549.1.9.3";
    /**
     * These commitment OIDs share the arc 1.2.840.113549.1.9.16.6 and differ only in the last
     * number, 1 to 6.
     */
    public static final String oidCommitmentOrigin = "1.2.840.113549.1.9.16.6.1";
    public static final String oidCommitmentReceipt = "1.2.840.113549.1.9.16.6.2";

    public static final String oidCommitmentDelivery = "1.2.840.113549.1.9.16.6.3";
    public static final String oidCommitmentSender = "1.2.840.113549.1.9.16.6.4";
    public static final String oidCommitmentApproval = "1.2.840.113549.1.9.16.6.5";
    public static final String oidCommitmentCreation = "1.2.840.113549.1.9.16.6.6";
    public static final String oidSigningTime = "1.2.840.113549.1.9.5";
    public static final String oidSignerLocation = "1.2.840.113549.1.9.16.2.17";

    /**
     * oidCmsAttributeCertificateValues, oidCmsAttributeCrlValues and
     * oidCmsAttributeSignaturePolicyStore equal oidCertValues, oidRevocationValues and
     * oidSignaturePolicyStore. Keep each pair in step if one changes.
     */
    public static final String oidCmsAttributeCertificateValues = "1.2.840.113549.1.9.16.2.23";
    public static final String oidCmsAttributeCrlValues = "1.2.840.113549.1.9.16.2.24";
    public static final String oidCmsAttributeMessageDigest = "1.2.840.113549.1.9.4";
    public static final String oidCmsAttributeSigningCertificate = "1.2.840.113549.1.9.16.2.12";
    public static final String oidCmsAttributeSigningCertificateV2 = "1.2.840.113549.1.9.16.2.47";
    public static final String oidCmsAttributeOtherSigningCertificate = "1.2.840.113549.1.9.16.2.19";
    public static final String oidCmsAttributeSignaturePolicyStore = "0.4.0.19122.1.3";
    public static final String oidData = "1.2.840.113549.1.7.1";
    public static final String oidTstInifo = "1.2.840.113549.1.9.16.1.4";
    public static final String oidSignatureTimeStamp = "1.2.840.113549.1.9.16.2.14";
    public static final String oidArchiveTimestampV2 = "1.2.840.113549.1.9.16.2.48";

    public static final String oidLongTermValidation = "0.4.0.1733.2.2";
    public static final String oidArchiveTimestampV3 = "0.4.0.1733.2.4";
    public static final String oidAtsHashIndex = "0.4.0.1733.2.5";
    public static final String oidAtsHashIndexV3 = "0.4.0.19122.1.5";

    /**
     * These repeat oidCommitmentCreation, oidCommitmentTypeIndication and oidSignaturePolicyId
     * under other names.
     */
    public static final String oidIdCtiEtsProofOfCreation = "1.2.840.113549.1.9.16.6.6";
    public static final String oidIdAaEtsCommitmentType = "1.2.840.113549.1.9.16.2.16";
    public static final String oidIdAaEtsSigPolicyId = "1.2.840.113549.1.9.16.2.15";

    public static final String oidSignedData = "1.2.840.113549.1.7.2";
}
