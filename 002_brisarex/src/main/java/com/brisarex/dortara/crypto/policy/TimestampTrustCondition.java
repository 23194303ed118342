/*
 * Scans a timestamp trust condition sequence for the tag-3 caution period and ignores every other
 * tagged element.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class TimestampTrustCondition {

    private DeltaTime cautionPeriod;

    public DeltaTime getCautionPeriod() {
        return cautionPeriod;
    }

    public TimestampTrustCondition(ASN1Primitive asn1) throws IOException {
        ASN1Sequence sequence = (ASN1Sequence) asn1;
        for (Enumeration enumeration = sequence.getObjects(); enumeration.hasMoreElements();) {
            // Each element must be a tagged object or the cast fails. If tag 3 occurs more than
            // once the last one wins; without it cautionPeriod stays null.
            ASN1TaggedObject tagged = (ASN1TaggedObject) enumeration.nextElement();
            switch (tagged.getTagNo()) {
                case 3:
                    cautionPeriod = new DeltaTime(tagged.getExplicitBaseObject());
                    break;
                default:
                    break;
            }
        }
    }

}
