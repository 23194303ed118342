/*
 * Parses verifier rules by reading element 0 as the mandated unsigned attribute list via CmsAttrs.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;
import java.util.LinkedList;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;

public class VerifierRules {

    private LinkedList<String> mandatedUnsignedAttr;

    public LinkedList<String> getMandatedUnsignedAttr() {
        return mandatedUnsignedAttr;
    }

    public VerifierRules(ASN1Encodable encodable) throws IOException {
        ASN1Sequence sequence = (ASN1Sequence) encodable;
        // Elements after the first are not read.
        this.mandatedUnsignedAttr = CmsAttrs.parse(sequence.getObjectAt(0));
    }

}
