/*
 * Wraps the first element of a SEQUENCE as a CertificateHolder by encoding that element back to
 * bytes and passing them to the holder's constructor.
 */
package com.brisarex.dortara.crypto.policy;

import com.brisarex.dortara.x509.CertificateHolder;

import java.io.IOException;
import java.security.cert.CertificateException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;

public class CertificateTrustPoint
{
	private CertificateHolder certificate;

	public CertificateHolder getCertificate()
	{
		return certificate;
	}

	public CertificateTrustPoint( ASN1Encodable encodable ) throws IOException, CertificateException
	{
		ASN1Sequence sequence = (ASN1Sequence) encodable;
		ASN1Encodable trustpointRaw = sequence.getObjectAt( 0 );
		// Going through toASN1Primitive lets any encodable form be handed over as raw certificate
		// bytes. Later sequence elements are never read.
		byte[] certificateBytes = trustpointRaw.toASN1Primitive( ).getEncoded( );
		certificate = new CertificateHolder( certificateBytes );
	}
}
