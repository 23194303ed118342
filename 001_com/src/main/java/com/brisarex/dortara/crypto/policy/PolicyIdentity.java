package com.brisarex.dortara.crypto.policy;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * PolicyIdentity ASN.1 structure: the header (identity) of the policy, kept as read.
 */
public class PolicyIdentity {
    /**
     * The header sequence is held as given and not decoded.
     */
    private final ASN1Sequence content;

    public PolicyIdentity(ASN1Sequence x) {
        this.content = x;
    }
}
