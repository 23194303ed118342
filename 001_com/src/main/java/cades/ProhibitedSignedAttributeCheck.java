/*
 * Fails a list of CMS SignedData structures when any signer's signed attributes contain an
 * identifier from a fixed deny list, and passes otherwise. Every SignerInfo of every SignedData is
 * visited in order. Its signed attributes are wrapped in an AttributeTable and each listed
 * identifier is looked up, and the first hit ends the check. A null list throws, and an empty list
 * fails as having no signature.
 */
package cades;

import validation.CheckResult;
import validation.ValidationCheck;

import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;

public class ProhibitedSignedAttributeCheck implements ValidationCheck<List<SignedData>> {

    /**
     * Deny list: signing time, counter signature, content hint and three identifiers given as
     * dotted strings. List order only decides which identifier is named when a signer carries
     * several of them.
     */
    private static List<ASN1ObjectIdentifier> prohibitedAttributes = Arrays
            .asList(
                    CMSAttributes.signingTime,
                    CMSAttributes.counterSignature,
                    new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.10"),
                    new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.7"),
                    CMSAttributes.contentHint,
                    new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.17")
            );

    @Override
    public CheckResult check(List<SignedData> signedDatas) {
        if (signedDatas == null) {
            throw new IllegalArgumentException("signedDatas could not be null");
        }
        if (signedDatas.isEmpty()) {
            return CheckResult.fail("No signature found");
        }
        for (SignedData signedData : signedDatas) {
            ASN1Set signerInfos = signedData.getSignerInfos();
            for (int i = 0; i < signerInfos.size(); ++i) {
                SignerInfo signerInfo = SignerInfo.getInstance(signerInfos
                        .getObjectAt(i));

                // A signer without signed attributes is skipped, and signers after it are still
                // inspected.
                if (signerInfo.getAuthenticatedAttributes() == null) {
                    continue;
                }

                // The table is built from the signed (authenticated) attributes; get returns
                // non-null once at least one attribute of the given type is present.
                AttributeTable unsignedAttributes = new AttributeTable(signerInfo.getAuthenticatedAttributes());
                for (ASN1ObjectIdentifier attr: prohibitedAttributes) {
                    if (unsignedAttributes.get(attr) != null) {
                        return CheckResult.fail("Found prohibited unsigned attribute: " + attr);
                    }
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
