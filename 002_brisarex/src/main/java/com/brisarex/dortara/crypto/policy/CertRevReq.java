/*
 * Decodes a two-element SEQUENCE: the first element always becomes endCertRevReq, and the second
 * must be a tagged object that becomes caCerts only when its tag is 0.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class CertRevReq
{
	private RevReq endCertRevReq;
	private RevReq caCerts;

	public RevReq getEndCertRevReq()
	{
		return endCertRevReq;
	}

	public RevReq getCaCerts()
	{
		return caCerts;
	}

	public CertRevReq( ASN1Encodable encodable ) throws IOException, Exception
	{
		ASN1Sequence sequence = (ASN1Sequence) encodable;
		endCertRevReq = new RevReq( sequence.getObjectAt( 0 ) );
		ASN1Encodable asn1encodable = sequence.getObjectAt( 1 );
		ASN1TaggedObject taggedObject = (ASN1TaggedObject) asn1encodable;
		// Any other tag number leaves caCerts null, so callers must check getCaCerts for null.
		if (taggedObject.getTagNo( ) == 0)
		{
			caCerts = new RevReq( taggedObject.getExplicitBaseObject( ) );
		}
	}
}
