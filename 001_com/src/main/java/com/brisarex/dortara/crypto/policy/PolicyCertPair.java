package com.brisarex.dortara.crypto.policy;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * PolicyCertPair ASN.1 structure.
 * <p>
 * <pre>
 * PolicyCertPair ::= SEQUENCE {
 *     primaryPolicyCert   PolicyCertRef,
 *     secondaryPolicyCert [0] EXPLICIT PolicyCertRef OPTIONAL
 * }
 * </pre>
 */
public class PolicyCertPair {
    private PolicyCertRef primaryCert;
    private PolicyCertRef secondaryCert;

    public PolicyCertRef getPrimaryCert() {
        return primaryCert;
    }

    public PolicyCertRef getSecondaryCert() {
        return secondaryCert;
    }

    /**
     * The secondary certificate stays null unless a second element exists with tag 0. Other tags
     * are silently ignored.
     */
    public PolicyCertPair(ASN1Encodable x) throws IOException, Exception {
        ASN1Sequence seq = (ASN1Sequence) x;

        // Parse primaryPolicyCert (first element, always present)
        primaryCert = new PolicyCertRef(seq.getObjectAt(0));

        // Parse secondaryPolicyCert [0] EXPLICIT PolicyCertRef (optional second element)
        if (seq.size() > 1) {
            // Throws ClassCastException if the second element is not tagged.
            ASN1TaggedObject taggedObj = (ASN1TaggedObject) seq.getObjectAt(1);

            if (taggedObj.getTagNo() == 0) {
                ASN1Sequence certSeq = ASN1Sequence.getInstance(taggedObj, true);
                secondaryCert = new PolicyCertRef(certSeq);
            }
        }
    }
}
