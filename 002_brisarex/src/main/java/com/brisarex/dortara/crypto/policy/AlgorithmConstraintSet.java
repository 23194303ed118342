/*
 * Decodes a SEQUENCE of context-tagged entries into five lists of AlgAndLength constraints:
 * signer, EE certificate, CA certificate, AA certificate and TSA certificate. The constructor
 * walks the tagged entries and hands each one's explicit contents to parseAlgorithmConstraints,
 * which builds a fresh list. Tags 0 to 4 map to the five lists in that order.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

public class AlgorithmConstraintSet
{

	private LinkedList<AlgAndLength> signerAlgorithmConstraints;

	private LinkedList<AlgAndLength> eeCertAlgorithmConstraints;

	private LinkedList<AlgAndLength> caCertAlgorithmConstraints;

	private LinkedList<AlgAndLength> aaCertAlgorithmConstraints;

	private LinkedList<AlgAndLength> tsaCertAlgorithmConstraints;;

	public LinkedList<AlgAndLength> getSignerAlgorithmConstraints()
	{
		return signerAlgorithmConstraints;
	}

	public LinkedList<AlgAndLength> getEeCertAlgorithmConstraints()
	{
		return eeCertAlgorithmConstraints;
	}

	public LinkedList<AlgAndLength> getCaCertAlgorithmConstraints()
	{
		return caCertAlgorithmConstraints;
	}

	public LinkedList<AlgAndLength> getAaCertAlgorithmConstraints()
	{
		return aaCertAlgorithmConstraints;
	}

	public LinkedList<AlgAndLength> getTsaCertAlgorithmConstraints()
	{
		return tsaCertAlgorithmConstraints;
	}

	public AlgorithmConstraintSet( ASN1Encodable encodable ) throws IOException
	{
		ASN1Sequence sequence = (ASN1Sequence) encodable;
		signerAlgorithmConstraints = new LinkedList<>( );
		eeCertAlgorithmConstraints = new LinkedList<>( );
		caCertAlgorithmConstraints = new LinkedList<>( );
		aaCertAlgorithmConstraints = new LinkedList<>( );
		// Every list starts empty, so a getter returns an empty list rather than null when its tag
		// is absent. A present tag replaces its list rather than appending to it, so if a tag
		// repeats, only the last occurrence is kept.
		tsaCertAlgorithmConstraints = new LinkedList<>( );

		Enumeration enumeration = sequence.getObjects( );
		while (enumeration.hasMoreElements( ))
		{
			// Each element must be an ASN1TaggedObject, or this cast throws ClassCastException.
			ASN1TaggedObject tmp = (ASN1TaggedObject) enumeration.nextElement( );

			// Tag numbers outside 0 to 4 match no case and are ignored.
			switch (tmp.getTagNo( ))
			{
			case 0:
				signerAlgorithmConstraints = parseAlgorithmConstraints( tmp.getExplicitBaseObject( ) );
			break;
			case 1:
				eeCertAlgorithmConstraints = parseAlgorithmConstraints( tmp.getExplicitBaseObject( ) );
			break;
			case 2:
				caCertAlgorithmConstraints = parseAlgorithmConstraints( tmp.getExplicitBaseObject( ) );
			break;
			case 3:
				aaCertAlgorithmConstraints = parseAlgorithmConstraints( tmp.getExplicitBaseObject( ) );
			break;
			case 4:
				tsaCertAlgorithmConstraints = parseAlgorithmConstraints( tmp.getExplicitBaseObject( ) );
			break;
			}
		}
	}

	/**
	 * Builds one AlgAndLength per element of the given SEQUENCE, keeping their order. An element
	 * that is not a SEQUENCE starting with an OID makes the AlgAndLength constructor's cast fail.
	 */
	private LinkedList<AlgAndLength> parseAlgorithmConstraints( ASN1Encodable encodable ) throws IOException
	{
		ASN1Sequence sequence = (ASN1Sequence) encodable;
		LinkedList<AlgAndLength> list = new LinkedList<>( );
		Enumeration enumeration = sequence.getObjects( );
		while (enumeration.hasMoreElements( ))
		{
			ASN1Encodable item = (ASN1Encodable) enumeration.nextElement( );
			AlgAndLength algLen = new AlgAndLength( item );
			list.add( algLen );
		}
		return list;
	}

}
