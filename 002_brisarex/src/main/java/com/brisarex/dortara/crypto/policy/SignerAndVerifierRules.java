/*
 * Parses a signer-and-verifier rules sequence: the first element is read as signer rules and an
 * optional second element as verifier rules.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class SignerAndVerifierRules {

    private SignerRules signerRules;

    private VerifierRules verifierRules;

    public SignerRules getSignerRules() {
        return signerRules;
    }

    public VerifierRules getVerifierRules() {
        return verifierRules;
    }

    public SignerAndVerifierRules(ASN1Primitive asn1) throws IOException {
        ASN1Sequence sequence = (ASN1Sequence) asn1;
        this.signerRules = new SignerRules(sequence.getObjectAt(0));
        // Verifier rules stay null for a one-element sequence, so callers must check for null.
        if (sequence.size() > 1) {
            this.verifierRules = new VerifierRules(sequence.getObjectAt(1));
        }
    }

}
