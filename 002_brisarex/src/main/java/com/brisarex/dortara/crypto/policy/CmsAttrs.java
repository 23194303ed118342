/*
 * Turns a SEQUENCE of OBJECT IDENTIFIERs into a list of their dotted-string forms.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedList;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

public class CmsAttrs
{
	public static LinkedList<String> parse( ASN1Encodable encodable ) throws IOException
	{
		ASN1Sequence sequence = (ASN1Sequence) encodable;
		LinkedList<String> list = new LinkedList<>( );
		Enumeration items = sequence.getObjects( );
		while (items.hasMoreElements( ))
		{
			// Every element must be an OID; any other type stops parsing with a
			// ClassCastException. The returned list keeps the sequence's order.
			ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) items.nextElement( );
			list.add( oid.getId( ) );
		}
		return list;
	}
}
