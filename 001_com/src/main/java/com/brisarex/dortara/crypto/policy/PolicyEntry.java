package com.brisarex.dortara.crypto.policy;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * PolicyEntry ASN.1 structure: one rule of a PolicyRuleSet, kept as read.
 */
public class PolicyEntry {
    /**
     * The rule is held as given, without any decoding here.
     */
    private final ASN1Encodable content;

    public PolicyEntry(ASN1Encodable x) {
        this.content = x;
    }
}
