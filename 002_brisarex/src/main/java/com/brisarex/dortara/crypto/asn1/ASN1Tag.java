package com.brisarex.dortara.crypto.asn1;

import com.brisarex.dortara.exceptions.InvalidASN1Exception;

public class ASN1Tag
{
	public final static byte eUniverzal = (byte) 0b00;
	public final static byte eApplication = (byte) 0b01000000;
	public final static byte eContentSpecific = (byte) 0b10000000;
	public final static byte ePrivate = (byte) 0b11000000;

	public final static int Sequence = 0b10000;
	public final static int Integer = 000002;

	// universal if bits 8 and 7 are zero, application if only bit 7 is set
	// context specific if bit 8 is set
	// composite. if bit is set then tag is composite like sequences lists
	byte tagClass;
	boolean composite;
	long tag;
	long codeSize;
	byte pDataValue[];
	int positionStart;

	public byte[] getAsn1Array()
	{
		return pDataValue;
	}

	public int getPositionStart()
	{
		return positionStart;
	}

	public long getCodeSize()
	{
		return codeSize;
	}

	public boolean isComposite()
	{
		return composite;
	}

	public boolean isSame( int type, int tag )
	{
		if (type != this.tagClass)
			return false;
		if (tag == this.tag)
			return true;
		return false;
	}

	public long getTag()
	{
		return tag;
	}

	public byte getTagClass()
	{
		return tagClass;
	}

	long decodeFromSevenBitsL( byte pData[], int position, int size ) throws InvalidASN1Exception
	{
		if (size >= 6)
			throw new InvalidASN1Exception();
		if (size == 0)
		{
			return 0;
		}
		long result = 0;

		int bitIndex = 0;
		int byteIndex = 0;
		byte pA[];
		pA = new byte[5];
		for (int i = 0; i < 5; i++)
		{
			pA[i] = 0;
		}
		int dataLeng = size;
		for (int i = 0; i < dataLeng; i++)
		{
			// The bytes are stored in reverse, so the last byte supplies the lowest seven bits.
			pA[dataLeng - 1 - i] = pData[i + position];
		}
		int nnn = 0;
		for (int i = 0; i < 32; i++)
		{
			if (bitIndex == 7)
			{
				bitIndex = 0;
				byteIndex++;
			}

			byte pointA = pA[byteIndex];
			int pIntInput = pointA;
			pIntInput = pIntInput & 0xff;
			boolean test = true;
			// nnn stays 0, so this step leaves the byte unchanged.
			pIntInput = ~nnn & pIntInput;
			pIntInput = pIntInput & (1 << bitIndex);
			test = pIntInput == (1 << bitIndex);
			// Example: the bytes 0x81 0x00 give 1 << 7 = 128, because bit 7 of each byte is
			// skipped.
			result = result | (test ? 1L << i : 0L << i);
			bitIndex++;
		}
		return result;
	}

	public int parse( byte pData[], int position ) throws InvalidASN1Exception
	{
		positionStart = position;
		pDataValue = pData;

		// The class checks run from the most bits set to the fewest, so 0b11 is matched as private
		// before the content-specific test, which would also match it.
		if ((pData[position] & (byte) 0b11000000) == ePrivate)
			tagClass = ePrivate;
		else if ((pData[position] & (byte) 0b10000000) == eContentSpecific)
			tagClass = eContentSpecific;
		else if ((pData[position] & 0b01000000) == eApplication)
			tagClass = eApplication;
		else if ((pData[position] & 0b00000000) == eUniverzal)
			tagClass = eUniverzal;
		// it is unlikely but let's make sure

		composite = ((pData[position] & 0b00100000) == 0b00100000); // if
																	// composite
																	// then
																	// tag is
																	// composite
																	// like
																	// sequence
																	// etc

		if ((pData[position] & 0b00011111) != 0b00011111)
		{
			// Low-tag form: the tag number is the low five bits, and the tag takes one byte.
			tag = pData[position];
			tag &= 0b00011111;

			codeSize = 1;
			return position + 1;
		}
		else
		{

			// this is it multi byte
			// search for the byte with bit 8 clear within the next 5 bytes
			int j = 1;
			boolean finish = false;
			// At most five continuation bytes are scanned. Reading past the end of pData throws
			// ArrayIndexOutOfBoundsException instead of InvalidASN1Exception.
			while (finish == false && j < 6)
			{
				if ((pData[position + j] & 0b10000000) != 0b10000000)
				{
					finish = true;
				}
				else
				{
					j++;
				}
			}
			if (finish == false)
				throw new InvalidASN1Exception();
			// if j is 1 the tag number fits in the single byte that follows
			tag = decodeFromSevenBitsL( pData, position + 1, j );
			// The size counts the leading identifier octet plus j tag-number bytes.
			codeSize = j + 1;
			return position + j + 1;
		}
	}
}
