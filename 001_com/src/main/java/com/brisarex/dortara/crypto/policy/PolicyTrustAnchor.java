package com.brisarex.dortara.crypto.policy;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * PolicyTrustAnchor ASN.1 structure: the trust anchors of the policy, kept as read.
 */
public class PolicyTrustAnchor {
    /**
     * The anchors sequence is held as given and not decoded.
     */
    private final ASN1Sequence content;

    public PolicyTrustAnchor(ASN1Sequence x) {
        this.content = x;
    }
}
