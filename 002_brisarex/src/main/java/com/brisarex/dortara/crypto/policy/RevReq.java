/*
 * Reads a revocation requirement number from one of three ASN.1 shapes and maps it to an EnuRevReq
 * constant by position.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

public class RevReq {

    EnuRevReq enuRevReq;

    public EnuRevReq getEnuRevReq() {
        return enuRevReq;
    }

    /**
     * Accepts a bare enumerated, a sequence whose first element is an enumerated, or otherwise an
     * integer. The number indexes EnuRevReq.values() in declaration order, so a value outside the
     * constant count throws ArrayIndexOutOfBoundsException. An empty sequence throws the generic
     * Exception.
     */
    public RevReq(ASN1Encodable obj) throws IOException, Exception {

        int value = 0;
        if (obj instanceof ASN1Enumerated) {
            value = ((ASN1Enumerated) obj).getValue().intValue();
        } else if (obj instanceof ASN1Sequence) {
            ASN1Sequence seq = (ASN1Sequence) obj;
            if (seq != null && seq.size() > 0 && seq.getObjectAt(0) != null) {
                ASN1Enumerated enumerated = (ASN1Enumerated) seq.getObjectAt(0);
                value = enumerated.getValue().intValue();
            } else {
                throw new Exception("EnuRevReq  was not found on signature policy");
            }

        } else {
            value = ((ASN1Integer)obj).getValue().intValue();
        }
        enuRevReq = EnuRevReq.values()[value];
    }

}
