package com.brisarex.dortara.crypto.policy;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * PolicyCertRef ASN.1 structure: the reference to a policy certificate, kept as read.
 */
public class PolicyCertRef {
    /**
     * The ASN.1 content is held as given and not decoded.
     */
    private final ASN1Encodable content;

    public PolicyCertRef(ASN1Encodable x) {
        this.content = x;
    }
}
