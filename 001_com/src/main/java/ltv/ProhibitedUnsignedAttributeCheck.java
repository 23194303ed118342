/*
 * Fails the wrapped CMS structure when any signer carries an unsigned attribute from a fixed deny
 * list, and passes otherwise. Signers are visited by index, and for each one every listed
 * identifier is tested through hasAttribute. The first hit ends the check and names that
 * identifier. A null input throws.
 */
package ltv;

import validation.CheckResult;
import validation.ValidationCheck;
import signing.SignedDataWrapper;
import signing.SignerInfoWrapper;

import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class ProhibitedUnsignedAttributeCheck implements ValidationCheck<SignedDataWrapper> {

    /**
     * Deny list: certificate values and references, revocation values and references, and the ES-C
     * and certificate-CRL time-stamps from Bouncy Castle's PKCS constants, plus two identifiers
     * given as dotted strings.
     */
    private static List<ASN1ObjectIdentifier> prohibitedAttributes = Arrays.asList(
            PKCSObjectIdentifiers.id_aa_ets_certValues,
            PKCSObjectIdentifiers.id_aa_ets_certificateRefs,
            PKCSObjectIdentifiers.id_aa_ets_revocationValues,
            PKCSObjectIdentifiers.id_aa_ets_revocationRefs,
            new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.44"),
            new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.45"),
            PKCSObjectIdentifiers.id_aa_ets_escTimeStamp,
            PKCSObjectIdentifiers.id_aa_ets_certCRLTimestamp
    );

    @Override
    public CheckResult check(SignedDataWrapper signedData) {
        if (signedData == null) {
            throw new IllegalArgumentException("input could not be null");
        }

        // The count comes from the underlying CMS signer infos; each index then fetches the
        // matching wrapper.
        int signatureCount = signedData.getCmsSignedData().getSignerInfos().size();
        for (int i = 0; i < signatureCount; i++) {

            SignerInfoWrapper signerInfo = signedData.getSignerInfo(i);


            // A signer with no unsigned attributes is skipped, and the signers after it
            // are still inspected.
            if (signerInfo.getUnauthenticatedAttributes() == null) {
                continue;
            }
            for (ASN1ObjectIdentifier attr : prohibitedAttributes) {
                if (signerInfo.getUnauthenticatedAttributes().hasAttribute(attr)) {
                    return CheckResult.fail("Prohibited unsigned attribute has been found: " + attr);
                }
            }
        }
        return CheckResult.pass();

    }

    @Override
    public String getDescription() {
        return "Podpis nesmie obsahovať nepovolené atribúty";
    }

}
