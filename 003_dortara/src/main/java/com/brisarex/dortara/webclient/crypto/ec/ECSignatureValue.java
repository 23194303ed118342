/*
 * Turns a raw EC signature, r followed by s in equal halves, into a DER SEQUENCE of two INTEGERs.
 */
package com.brisarex.dortara.webclient.crypto.ec;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequenceGenerator;

public class ECSignatureValue {

    private final byte[] signatureValue;

    public ECSignatureValue(byte[] signatureValue) {

        this.signatureValue = signatureValue;
    }

    /**
     * Wraps a raw r||s signature value into a DER encoded SEQUENCE of two INTEGERs.
     *
     * @return DER encoded signature value
     * @throws Exception
     */
    public byte[] wrapSignatureValue() throws Exception {

        if (signatureValue == null) {
            throw new RuntimeException("Signature value cannot be null");
        }

        // A 64-byte value splits into a 32-byte r and a 32-byte s.
        int length = signatureValue.length / 2;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        DERSequenceGenerator seq = new DERSequenceGenerator(baos);

        byte[] r = new byte[length];
        byte[] s = new byte[length];

        System.arraycopy(signatureValue, 0, r, 0, length);
        System.arraycopy(signatureValue, length, s, 0, length);

        // Signum 1 reads each half as unsigned, so a high leading bit does not make the number
        // negative. The encoding adds any zero byte it needs.
        seq.addObject(new ASN1Integer(new BigInteger(1, r)));
        seq.addObject(new ASN1Integer(new BigInteger(1, s)));

        // The generator writes the whole sequence to baos only on close, so without this call the
        // buffer stays empty.
        seq.close();

        return baos.toByteArray();
    }
}
