package com.brisarex.dortara.crypto.policy;

import org.bouncycastle.asn1.ASN1Sequence;

/**
 * PolicyLocation ASN.1 structure: where the policy is published, kept as read.
 */
public class PolicyLocation {
    /**
     * The location sequence is held as given, not decoded here.
     */
    private final ASN1Sequence content;

    public PolicyLocation(ASN1Sequence x) {
        this.content = x;
    }
}
