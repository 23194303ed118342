/*
 * Parses the signer rules of a signature policy: the mandated signed and unsigned attribute lists
 * via CmsAttrs, then optional tagged fields for the certificate-reference and certificate-info
 * requirements. Parsing is positional, with an offset that skips a leading non-sequence item.
 * Absent tagged fields leave the defaults false and None.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;
import java.util.LinkedList;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class SignerRules {

    public static enum CertInfoReqEnum {
        None(0),
        SignerOnly(1),
        Fullpath(2);
        private int numVal;

        CertInfoReqEnum(int numVal) {
            this.numVal = numVal;
        }

        public int getNumVal() {
            return numVal;
        }

        /**
         * Maps the encoded number to a constant. Any value other than 0, 1 or 2 throws
         * UnsupportedOperationException, which propagates out of the SignerRules constructor.
         */
        public static CertInfoReqEnum get(int num) {
            switch (num) {
                case 0:
                    return None;
                case 1:
                    return SignerOnly;
                case 2:
                    return Fullpath;
                default:
                    throw new java.lang.UnsupportedOperationException("CertInfoReqEnum has no defined value for: " + num);
            }
        }
    }

    private boolean fullPathCertRef;

    private CertInfoReqEnum certInfoReq;

    private LinkedList<String> mandatedSignedAttr;

    private LinkedList<String> mandatedUnsignedAttr;

    public CertInfoReqEnum getCertInfoReq() {
        return certInfoReq;
    }

    public boolean isFullPathCertRef() {
        return fullPathCertRef;
    }

    public LinkedList<String> getMandatedSignedAttr() {
        return mandatedSignedAttr;
    }

    public LinkedList<String> getMandatedUnsignedAttr() {
        return mandatedUnsignedAttr;
    }

    public SignerRules(ASN1Encodable encodable) throws IOException {
        ASN1Sequence sequence = (ASN1Sequence) encodable;
        int firstMandatoryIndex = 0;
        ASN1Encodable firstItem = sequence.getObjectAt(firstMandatoryIndex);

        // A first item that is not a sequence is treated as a leading field and skipped, so the
        // attribute lists start at index 1. For example, [ENUM, SEQ, SEQ] reads the signed
        // attributes at 1 and the unsigned ones at 2.
        if (!(firstItem instanceof ASN1Sequence)) {
            firstMandatoryIndex = 1;
        }

        mandatedSignedAttr = CmsAttrs.parse(sequence.getObjectAt(firstMandatoryIndex));

        if (sequence.size() > 1) {
            mandatedUnsignedAttr = CmsAttrs.parse(sequence.getObjectAt(firstMandatoryIndex + 1));
        }
        // These defaults, set before the loop, remain when the tagged fields are missing.
        fullPathCertRef = false;
        certInfoReq = CertInfoReqEnum.None;

        // Items after the two attribute lists must all be tagged objects, or the cast fails; tags
        // other than 0 and 1 are ignored. For [SEQ, SEQ, [0] ENUM 2] the loop starts at 2 and sets
        // fullPathCertRef to true.
        for (int i = firstMandatoryIndex + 2; i < sequence.size(); i++) {
            ASN1TaggedObject tagged = (ASN1TaggedObject) sequence.getObjectAt(i);
            switch (tagged.getTagNo()) {
                case 0:
                    if (tagged.getExplicitBaseObject() == null) {
                        fullPathCertRef = false;
                    } else {
                        ASN1Enumerated mandatedCertificateRef = (ASN1Enumerated) tagged.getExplicitBaseObject();
                        // Only the value 2 means full path; any other value leaves the flag false.
                        if (mandatedCertificateRef.getValue().intValue() == 2) {
                            fullPathCertRef = true;
                        }
                    }
                    break;
                case 1:
                    if (tagged.getExplicitBaseObject() == null) {
                        certInfoReq = CertInfoReqEnum.None;
                    } else {
                        ASN1Enumerated mandatedCertificateInfo = (ASN1Enumerated) tagged.getExplicitBaseObject();
                        certInfoReq = CertInfoReqEnum.get(mandatedCertificateInfo.getValue().intValue());
                    }
                    break;
                default:
                    break;
            }
        }

    }
}
