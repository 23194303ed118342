/*
 * Reads a four-INTEGER SEQUENCE into seconds, minutes, hours and days, in that positional order,
 * through DerUtil.getAsInteger.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;

public class DeltaTime
{
	private int deltaSeconds;
	private int deltaMinutes;
	private int deltaHours;
	private int deltaDays;

	public int getDeltaSeconds()
	{
		return deltaSeconds;
	}

	public int getDeltaMinutes()
	{
		return deltaMinutes;
	}

	public int getDeltaHours()
	{
		return deltaHours;
	}

	public int getDeltaDays()
	{
		return deltaDays;
	}

	public DeltaTime( ASN1Encodable encodable ) throws IOException
	{
		ASN1Sequence sequence = (ASN1Sequence) encodable;
		// All four positions are required. A value beyond int range keeps only its low 32 bits
		// through intValue and is not rejected.
		deltaSeconds = DerUtil.getAsInteger( sequence, 0 );
		deltaMinutes = DerUtil.getAsInteger( sequence, 1 );
		deltaHours = DerUtil.getAsInteger( sequence, 2 );
		deltaDays = DerUtil.getAsInteger( sequence, 3 );
	}
}
