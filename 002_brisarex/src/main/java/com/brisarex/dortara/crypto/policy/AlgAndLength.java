/*
 * Decodes one AlgAndLength SEQUENCE, an object identifier followed by an optional INTEGER, into
 * the OID's dotted string and an int key length.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

public class AlgAndLength
{

	// Depending on OID, AlgorithmIdentifier can represent either signing or
	// key-agreement algorithm + parameters
	private String oid;

	/**
	 * Stays -1 when no key length was read: either the sequence has only the OID, or its second
	 * element is not an INTEGER.
	 */
	private int keyLength = -1;

	public int getKeyLength()
	{
		return keyLength;
	}

	public String getOid()
	{
		return oid;
	}

	public AlgAndLength( ASN1Encodable encodable ) throws IOException
	{
		ASN1Sequence sequence = (ASN1Sequence) encodable;
		ASN1ObjectIdentifier asn1Oid = (ASN1ObjectIdentifier) sequence.getObjectAt( 0 );
		oid = asn1Oid.getId();
		// A one-element sequence returns here, so only the OID is set.
		if (sequence.size( ) <= 1)
			return;
		ASN1Encodable optional = sequence.getObjectAt( 1 );
		if (optional instanceof ASN1Integer)
		{
			keyLength = ((ASN1Integer) optional).getValue( ).intValue( );
			return;
		}
	}
}
