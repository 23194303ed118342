/*
 * Parses the SignPolicyInfo sequence by fixed position: policy OID, issue time, issuer names,
 * field of application and the validation policy, which SignatureValidationPolicy parses into the
 * nested rules. The issuer names yield two derived values: a principal from the first name and a
 * web string from the second.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

public class SignPolicyInfo {

    private String oid;

    private Date dateOfIssue;

    private GeneralNames policyIssuerName;

    private String fieldOfApplication;

    private SignatureValidationPolicy signatureValidationPolicy;

    /**
     * Built from the first issuer GeneralName; stays null when no names are present.
     */
    private Principal policyIssuer;
    
    /**
     * String form of the second issuer GeneralName when one exists, otherwise null.
     * toSignaturePolicyIdentifier adds a URI qualifier only when it is set.
     */
    private String web = null;

    public Date getDateOfIssue() {
        return dateOfIssue;
    }

    public String getFieldOfApplication() {
        return fieldOfApplication;
    }

    public String getOid() {
        return oid;
    }

    public SignatureValidationPolicy getSignatureValidationPolicy() {
        return signatureValidationPolicy;
    }

    public String getSignPolicyIdentifier() {
        return oid;
    }

    @Deprecated
    public Principal getIssuer() {
        return this.policyIssuer;
    }

    public String getWeb() {
        return web;
    }

    public GeneralNames getPolicyIssuerName() {
        return policyIssuerName;
    }
    
    public SignPolicyInfo(DLSequence sequence) throws IOException, CertificateException, ParseException, Exception {
        ASN1ObjectIdentifier asn1Oid = DerUtil.getAsOid(sequence, 0);
        this.oid = asn1Oid.toString();

        dateOfIssue = DerUtil.getAsGeneralizedTime(sequence, 1);
        policyIssuerName = GeneralNames.getInstance(sequence.getObjectAt(2));
        GeneralName[] names = policyIssuerName.getNames();
        if (names != null) {
            if ((names.length > 0) && (names[0] != null)) {
                // The first name's encoding must be a well-formed distinguished name, or the
                // X500Principal constructor throws IllegalArgumentException.
                this.policyIssuer = new X500Principal(names[0].getName().toASN1Primitive().getEncoded());
            }
            if ((names.length > 1) && (names[1] != null)) {
                web = names[1].getName().toString();
            }
        }

        fieldOfApplication = DerUtil.getAsUtf8String(sequence, 3);
        signatureValidationPolicy = new SignatureValidationPolicy(sequence.getObjectAt(4));
    }

}
