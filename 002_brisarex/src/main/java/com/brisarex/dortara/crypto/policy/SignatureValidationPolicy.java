/*
 * Parses a signature validation policy sequence, reading element 0 as the signing period and
 * element 1 as the common rules; later elements are not read.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.text.ParseException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DLSequence;

public class SignatureValidationPolicy {

    // Time marks
    private SigningPeriod signingPeriod;

    // CommonRules
    private CommonRules commonRules;

    public CommonRules getCommonRules() {
        return commonRules;
    }

    public SigningPeriod getSigningPeriod() {
        return signingPeriod;
    }

    public SignatureValidationPolicy(ASN1Encodable encodable) throws IOException, CertificateException, ParseException, Exception {
        // The input must be a DLSequence with at least two elements, otherwise a cast or index
        // exception is thrown.
        DLSequence sequence = (DLSequence) encodable;
        this.signingPeriod = new SigningPeriod(sequence.getObjectAt(0));
        this.commonRules = new CommonRules(sequence.getObjectAt(1));
    }

}
