/*
 * Static helpers that fetch the element at index i of a sequence, cast it to one expected
 * BouncyCastle type and unwrap it. A wrong element type throws ClassCastException.
 */
package com.brisarex.dortara.crypto.policy;

import java.text.ParseException;
import java.util.Date;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.DLSequence;

public class DerUtil
{
	public static String getAsUtf8String( DLSequence sequence, int i )
	{
		DERUTF8String utf8 = (DERUTF8String) sequence.getObjectAt( i );
		if (utf8 == null)
		{
			return null;
		}
		return utf8.getString( );
	}

	public static ASN1ObjectIdentifier getAsOid( DLSequence sequence, int i )
	{
		return (ASN1ObjectIdentifier) sequence.getObjectAt( i );
	}

	public static Date getAsGeneralizedTime( DLSequence seq, int i ) throws ParseException
	{
		ASN1GeneralizedTime asn1Time = (ASN1GeneralizedTime) seq.getObjectAt( i );
		if (asn1Time == null)
		{
			return null;
		}
		// getDate parses the GeneralizedTime text and may throw ParseException, which this method
		// passes on to its caller.
		return asn1Time.getDate( );
	}

	public static DLSequence getAsSequence( DLSequence sequence, int i )
	{
		return (DLSequence) sequence.getObjectAt( i );
	}

	public static byte[] getAsOctetStringBytes( DLSequence seq, int i )
	{
		ASN1OctetString octedString = (ASN1OctetString) seq.getObjectAt( i );
		// This helper has no null check, unlike the string and time helpers, so it assumes the
		// element is present.
		return octedString.getOctets( );
	}

	public static int getAsInteger( ASN1Sequence sequence, int i )
	{
		ASN1Integer value = (ASN1Integer) sequence.getObjectAt( i );
		// BigInteger.intValue keeps only the low 32 bits, so a large encoded value wraps silently;
		// for example, 2^32 + 5 comes back as 5.
		return value.getValue( ).intValue( );
	}
}
