package com.brisarex.dortara.crypto.policy;

import java.io.IOException;
import java.util.LinkedList;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * SignerRules ASN.1 structure.
 * <p>
 * <pre>
 * SignerRules ::= SEQUENCE {
 *     externalSignedData      BOOLEAN OPTIONAL,
 *     mandatedSignedAttr      SEQUENCE SIZE (1..MAX) OF OBJECT IDENTIFIER,
 *     mandatedUnsignedAttr    SEQUENCE SIZE (1..MAX) OF OBJECT IDENTIFIER,
 *     mandatedCertificateRef  [0] EXPLICIT CertFullRequirementsIndication OPTIONAL,
 *     mandatedCertificateInfo [1] EXPLICIT CertInfoReqEnum OPTIONAL
 * }
 * </pre>
 */
public class SignerRules {

    /**
     * Maps the ASN.1 ENUMERATED values 0..2. get rejects any other value with
     * UnsupportedOperationException.
     */
    public static enum CertInfoReqEnum {
        None(0), SignerOnly(1), Fullpath(2);

        private int numVal;

        CertInfoReqEnum(int numVal) {
            this.numVal = numVal;
        }

        public int getNumVal() {
            return numVal;
        }

        public static CertInfoReqEnum get(int val) {
            switch (val) {
                case 0:
                    return CertInfoReqEnum.None;
                case 1:
                    return CertInfoReqEnum.SignerOnly;
                case 2:
                    return CertInfoReqEnum.Fullpath;
                default:
                    throw new UnsupportedOperationException("CertInfoReqEnum has no defined value for: "+val);
            }
        }
    }
    private boolean fullPathRequired;
    private CertInfoReqEnum certInfoReq;
    private LinkedList<String> policyNames, policyRefs;

    public CertInfoReqEnum getCertInfoReq() {
        return certInfoReq;
    }

    public boolean isFullPathRequired() {
        return fullPathRequired;
    }

    public LinkedList<String> getPolicyNames() {
        return policyNames;
    }

    public LinkedList<String> getPolicyRefs() {
        return policyRefs;
    }

    /**
     * The first element counts as externalSignedData only when it is not a SEQUENCE. A missing
     * first element makes getObjectAt throw.
     */
    public SignerRules(ASN1Encodable x) throws IOException {
        ASN1Sequence seq = (ASN1Sequence) x;
        int pos = 0;

        // Check if externalSignedData is present (ignored)
        if (!(seq.getObjectAt(pos) instanceof ASN1Sequence)) {
            pos++;
        }

        // Parse mandatedSignedAttr
        policyNames = StringListReader.read(seq.getObjectAt(pos));
        pos++;

        // Parse mandatedUnsignedAttr
        if (seq.size() > 1) {
            policyRefs = StringListReader.read(seq.getObjectAt(pos));
            pos++;
        }

        // Initialize certificate requirements
        fullPathRequired = false;
        certInfoReq = SignerRules.CertInfoReqEnum.None;

        // Parse OPTIONAL tagged objects
        for (int i = pos; i < seq.size(); i++) {
            ASN1TaggedObject taggedObj = (ASN1TaggedObject) seq.getObjectAt(i);

            switch (taggedObj.getTagNo()) {
                case 0: // mandatedCertificateRef [0] EXPLICIT CertFullRequirementsIndication OPTIONAL
                    ASN1Enumerated enumVal = parseEnumerated(taggedObj);
                    if (enumVal == null) {
                        fullPathRequired = false;
                    } else {
                        int value = enumVal.getValue().intValue();
                        // CertFullRequirementsIndication: 2 = full path
                        if (value == 2) {
                            fullPathRequired = true;
                        }
                    }
                    break;

                case 1: // mandatedCertificateInfo [1] EXPLICIT CertInfoReqEnum OPTIONAL
                    ASN1Enumerated enumVal2 = parseEnumerated(taggedObj);
                    if (enumVal2 == null) {
                        certInfoReq = SignerRules.CertInfoReqEnum.None;
                    } else {
                        int value = enumVal2.getValue().intValue();
                        // Throws for values outside 0..2 instead of falling back to None.
                        certInfoReq = SignerRules.CertInfoReqEnum.get(value);
                    }
                    break;
            }
        }
    }

    /**
     * Parse ASN1Enumerated from a tagged object, supporting both implicit and explicit tagging.
     *
     * @param taggedObj The tagged object to parse
     * @return The enumerated value, or null if parsing fails
     */
    private ASN1Enumerated parseEnumerated(ASN1TaggedObject taggedObj) {
        // Explicit is tried before implicit because both attempts can accept different encodings.
        // A null result lets callers apply the defaults.
        try {
            // Try explicit tagging first
            return ASN1Enumerated.getInstance(taggedObj, true);
        } catch (IllegalArgumentException e) {
            try {
                // Try implicit tagging as fallback
                return ASN1Enumerated.getInstance(taggedObj, false);
            } catch (IllegalArgumentException e2) {
                return null;
            }
        }
    }

}
