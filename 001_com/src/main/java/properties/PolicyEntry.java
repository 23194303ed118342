package properties;

import com.brisarex.model.verify.SignerDetailsResult;

import java.util.Date;

import org.etsi.uri._01903.v1_3.AnyType;
import org.etsi.uri._01903.v1_3.CertIDListType;
import org.etsi.uri._01903.v1_3.CertIDListV2Type;
import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.etsi.uri._01903.v1_3.SignaturePolicyIdType;
import org.etsi.uri._01903.v1_3.SignaturePolicyIdentifierType;
import org.etsi.uri._01903.v1_3.SignatureProductionPlaceType;
import org.etsi.uri._01903.v1_3.SignedSignaturePropertiesType;
import org.etsi.uri._01903.v1_3.SignerRoleType;
import org.etsi.uri._01903.v1_3.SignerRoleV2Type;

/**
 * The SignedSignatureProperties of a XAdES signature: signing time, claimed role, production
 * place and the digest of the signing certificate.
 */
public class PolicyEntry {

    /**
     * Must not be null; every getter reads it without a check.
     */
    private final SignedSignaturePropertiesType properties;

    public PolicyEntry(SignedSignaturePropertiesType properties) {
        this.properties = properties;
    }

    /** null when the signature carries no SigningTime */
    public Date getSigningTime() {
        // The XML dateTime goes through GregorianCalendar, so its time zone offset is applied and
        // the Date is an absolute instant.
        return properties.getSigningTime() != null ? properties.getSigningTime().toGregorianCalendar().getTime() : null;
    }

    /** the text of the first claimed role (SignerRole, else SignerRoleV2), or null */
    public String getRoleValue() {
        // SignerRole wins whenever it has ClaimedRoles, even if all of them are blank;
        // SignerRoleV2 is then not consulted and the result is null.
        if (properties.getSignerRole() != null && properties.getSignerRole().getClaimedRoles() != null) {
            return firstText(properties.getSignerRole().getClaimedRoles().getClaimedRole());
        }
        if (properties.getSignerRoleV2() != null && properties.getSignerRoleV2().getClaimedRoles() != null) {
            return firstText(properties.getSignerRoleV2().getClaimedRoles().getClaimedRole());
        }
        return null;
    }

    /** the signature production place, or null */
    public SignerDetailsResult getPolicyDetails() {
        SignatureProductionPlaceType place = properties.getSignatureProductionPlace();
        if (place != null) {
            return new SignerDetailsResult(place.getCity(), null, place.getPostalCode(), place.getCountryName());
        }
        return null;
    }

    /** CertDigest of the first SigningCertificate (or SigningCertificateV2) entry, or null */
    public DigestAlgAndValueType getCertificateDigest() {
        CertIDListType v1 = properties.getSigningCertificate();
        // JAXB list getters never return null, so only emptiness is checked; only the first Cert
        // entry is used.
        if (v1 != null && !v1.getCert().isEmpty()) {
            return v1.getCert().get(0).getCertDigest();
        }
        CertIDListV2Type v2 = properties.getSigningCertificateV2();
        if (v2 != null && !v2.getCert().isEmpty()) {
            return v2.getCert().get(0).getCertDigest();
        }
        return null;
    }

    /** the SignaturePolicyIdentifier, or null */
    public SignaturePolicyIdentifierType getSignaturePolicyIdentifier() {
        return properties.getSignaturePolicyIdentifier();
    }

    /**
     * The explicit signature policy as SignerRole: policy OID (without "urn:oid:"), policy hash and
     * its DigestMethod; not present when the policy is implied or absent.
     */
    public SignerRole getPolicyRole() {
        SignaturePolicyIdentifierType spi = properties.getSignaturePolicyIdentifier();
        if (spi == null || spi.getSignaturePolicyId() == null) {
            // Returns an empty role instead of null, so callers test isPresent() rather than null.
            return new SignerRole(null);
        }
        SignaturePolicyIdType id = spi.getSignaturePolicyId();
        String oid = id.getSigPolicyId() != null && id.getSigPolicyId().getIdentifier() != null
                ? id.getSigPolicyId().getIdentifier().getValue() : null;
        if (oid != null) {
            // Trimmed first so leading whitespace cannot hide the prefix.
            oid = oid.trim();
            // The prefix match ignores case, e.g. " URN:OID:1.2.3 " becomes "1.2.3".
            if (oid.regionMatches(true, 0, "urn:oid:", 0, 8)) {
                oid = oid.substring(8);
            }
        }
        DigestAlgAndValueType hash = id.getSigPolicyHash();
        // Hash value and algorithm are null independently when SigPolicyHash or its DigestMethod
        // is missing.
        return new SignerRole(oid, hash != null ? hash.getDigestValue() : null,
                hash != null && hash.getDigestMethod() != null ? hash.getDigestMethod().getAlgorithm() : null);
    }

    /** the SignerRole, or null */
    public SignerRoleType getSignerRole() {
        return properties.getSignerRole();
    }

    /** the SignerRoleV2, or null */
    public SignerRoleV2Type getSignerRoleV2() {
        return properties.getSignerRoleV2();
    }

    /** the SigningCertificate, or null */
    public CertIDListType getCertIdList() {
        return properties.getSigningCertificate();
    }

    /** the SigningCertificateV2, or null */
    public CertIDListV2Type getCertIdListV2() {
        return properties.getSigningCertificateV2();
    }

    /**
     * Only text nodes count; child elements in mixed content are ignored. The first role whose
     * joined text is non-blank wins. An empty list or all-blank roles give null.
     */
    private static String firstText(java.util.List<AnyType> roles) {
        for (AnyType role : roles) {
            StringBuilder sb = new StringBuilder();
            for (Object o : role.getContent()) {
                if (o instanceof String) {
                    sb.append((String) o);
                }
            }
            String text = sb.toString().trim();
            if (!text.isEmpty()) {
                return text;
            }
        }
        return null;
    }
}
