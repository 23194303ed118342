/*
 * Reads the optional start and end GeneralizedTime values of a signing period by position.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DLSequence;

public class SigningPeriod {

    private Date validFrom;

    private Date validTo;

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public SigningPeriod(ASN1Encodable encodable) throws IOException, ParseException {
        DLSequence sequence = (DLSequence) encodable;
        // A null input leaves both dates null. A one-element sequence sets only validFrom, so a
        // null validTo means no end bound was encoded.
        if (sequence != null) {
            if ((sequence.size() > 0) && (sequence.getObjectAt(0) != null)) {
                validFrom = DerUtil.getAsGeneralizedTime(sequence, 0);
            }
            if ((sequence.size() > 1) && (sequence.getObjectAt(1) != null)) {
                validTo = DerUtil.getAsGeneralizedTime(sequence, 1);
            }
        }
    }

}
