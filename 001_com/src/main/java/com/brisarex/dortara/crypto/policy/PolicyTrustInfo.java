package com.brisarex.dortara.crypto.policy;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * PolicyTrustInfo ASN.1 structure.
 * <p>
 * Only the trust anchor, tagged [3], is read; other tagged elements are ignored.
 */
public class PolicyTrustInfo {
    private PolicyTrustAnchor trustAnchors;

    public PolicyTrustAnchor getTrustAnchors() {
        return trustAnchors;
    }

    /**
     * Every element must be tagged or the cast throws. If [3] repeats, the last one is kept; if it
     * is absent, the trust anchor stays null.
     */
    public PolicyTrustInfo(ASN1Primitive primitive) throws IOException {
        ASN1Sequence seq = (ASN1Sequence) primitive;

        // Iterate through all elements in the sequence
        Enumeration<?> objects = seq.getObjects();

        while (objects.hasMoreElements()) {
            ASN1TaggedObject taggedObj = (ASN1TaggedObject) objects.nextElement();

            switch (taggedObj.getTagNo()) {
                case 3: // trustAnchor [3] EXPLICIT
                    trustAnchors = new PolicyTrustAnchor(ASN1Sequence.getInstance(taggedObj, true));
                    break;

                default:
                    // Ignore other tagged objects
                    break;
            }
        }
    }
}
