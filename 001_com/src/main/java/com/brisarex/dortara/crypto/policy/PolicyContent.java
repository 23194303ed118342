/*
 * Parses a policy content sequence whose elements are explicitly tagged sequences and chooses the
 * parser by tag number: 0 goes to PolicyIdentity, 1 to PolicyLocation, 2 to PolicyTrustInfo and 4
 * to PolicyRuleSet. A tag with no case, including 3, is skipped. A field whose tag never appears
 * stays null, so getter callers must allow for null.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DLSequence;

public class PolicyContent {
    private PolicyIdentity headerInfo;
    private PolicyLocation locationInfo;
    private PolicyTrustInfo trustInfo;
    private PolicyRuleSet ruleSet;
    public PolicyIdentity getHeaderInfo() {
        return headerInfo;
    }

    public PolicyLocation getLocationInfo() {
        return locationInfo;
    }

    public PolicyTrustInfo getTrustInfo() {        return trustInfo;    }

    public PolicyRuleSet getRuleSet() {
        return ruleSet;
    }

    public PolicyContent(ASN1Encodable x) throws IOException, CertificateException,Exception {
        this.headerInfo = null;
        this.locationInfo = null;
        this.trustInfo = null;
        this.ruleSet = null;
        Enumeration<ASN1TaggedObject> e = ((DLSequence) x).getObjects();
        while(e.hasMoreElements()) {
            ASN1TaggedObject tobj1=e.nextElement();
            // The content is unwrapped as a sequence before the tag is checked, so even an ignored
            // tag must hold a sequence or parsing fails; a repeated tag overwrites the earlier
            // result.
            ASN1Sequence seq1= ASN1Sequence.getInstance(tobj1,true);
            switch (tobj1.getTagNo()) {
                case 0:    //Signature Policy Identity
                    headerInfo=new PolicyIdentity(seq1);
                    break;
                case 1: //location
                    locationInfo=new PolicyLocation(seq1);
                    break;
                case 2: //trustInfo
                    trustInfo=new PolicyTrustInfo(seq1);
                    break;
                case 4: //Policy Rules
                    ruleSet=new PolicyRuleSet(seq1);
                    break;
                default:
            }

        }
    }
}
