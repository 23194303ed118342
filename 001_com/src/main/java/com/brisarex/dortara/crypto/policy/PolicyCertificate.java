/*
 * Reads a certificate from an ASN.1 sequence by re-encoding the sequence's first element to bytes
 * and passing them to CertificateHolder; any further elements are not read.
 */
package com.brisarex.dortara.crypto.policy;

import com.brisarex.dortara.x509.CertificateHolder;

import java.io.IOException;
import java.security.cert.CertificateException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * PolicyCertificate ASN.1 structure.
 * <p>
 * Reads the certificate encoded as the first element of the sequence.
 */
public class PolicyCertificate {
    private CertificateHolder certificate;

    public PolicyCertificate(ASN1Encodable x) throws IOException, CertificateException {
        // An input that is not a sequence fails here with ClassCastException.
        ASN1Sequence seq = (ASN1Sequence) x;
        ASN1Encodable  object=seq.getObjectAt(0);
        ASN1Primitive derPrimitive = object.toASN1Primitive();
        byte[] certB = derPrimitive.getEncoded();
        certificate = new CertificateHolder(certB);

    }
}
