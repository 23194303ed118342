/*
 * Parses a signing-certificate trust condition. Element 0 is a sequence of trust points, each
 * turned into a CertificateTrustPoint; element 1 is the signer's revocation requirement, parsed by
 * CertRevReq.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.LinkedList;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;

public class SigningCertTrustCondition {

    private LinkedList<CertificateTrustPoint> trustTrees;

    private CertRevReq signerRevReq;

    public LinkedList<CertificateTrustPoint> getTrustTrees() {
        return trustTrees;
    }

    public CertRevReq getSignerRevReq() {
        return signerRevReq;
    }

    public SigningCertTrustCondition(ASN1Encodable encodable) throws IOException, CertificateException, Exception {
        ASN1Sequence sequence = (ASN1Sequence) encodable;

        this.trustTrees = new LinkedList<>();
        ASN1Sequence signerTrustTrees = (ASN1Sequence) sequence.getObjectAt(0);
        CertificateTrustPoint trust;
        // Trust points keep encoding order. An empty sequence yields an empty list, so
        // getTrustTrees is non-null after construction.
        for (Enumeration enumeration = signerTrustTrees.getObjects(); enumeration.hasMoreElements();) {
            trust = new CertificateTrustPoint((ASN1Encodable) enumeration.nextElement());
            trustTrees.add(trust);
        }
        signerRevReq = new CertRevReq(sequence.getObjectAt(1));
    }
}
