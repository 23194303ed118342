/*
 * Decodes a SEQUENCE of explicitly tagged rule entries into up to four rule objects, each built
 * from the entry's inner primitive. Tag 0 gives SignerAndVerifierRules, 1
 * SigningCertTrustCondition, 2 TimestampTrustCondition and 4 AlgorithmConstraintSet. Any other
 * tag, including 3, is skipped.
 */
package com.brisarex.dortara.crypto.policy;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DLSequence;

public class CommonRules
{
	/**
	 * Each field stays null when its tag does not appear, so callers must null-check every getter.
	 */
	private SignerAndVerifierRules signerAndVerifierRules = null;
	private SigningCertTrustCondition signingCertTrustCondition = null;
	private TimestampTrustCondition timeStampTrustCondition = null;
	private AlgorithmConstraintSet algorithmConstraintSet = null;

	public SignerAndVerifierRules getSignerAndVerifierRules()
	{
		return signerAndVerifierRules;
	}

	public SigningCertTrustCondition getSigningCertTrustCondition()
	{
		return signingCertTrustCondition;
	}

	public TimestampTrustCondition getTimestampTrustCondition()
	{
		return timeStampTrustCondition;
	}

	public AlgorithmConstraintSet getAlgorithmConstraintSet()
	{
		return algorithmConstraintSet;
	}

	public CommonRules( ASN1Encodable encodable ) throws IOException, CertificateException, Exception
	{
		// The cast accepts only a DLSequence, so the caller must pass one.
		DLSequence sequence = (DLSequence) encodable;
		Enumeration items = sequence.getObjects( );

		while (items.hasMoreElements( ))
		{
			ASN1TaggedObject tagged = (ASN1TaggedObject) items.nextElement( );
			// The explicit inner object is unwrapped before the tag is checked, so even a skipped
			// tag must carry one.
			ASN1Primitive primitive = tagged.getExplicitBaseObject( ).toASN1Primitive( );

			switch (tagged.getTagNo( ))
			{
			case 0:
				signerAndVerifierRules = new SignerAndVerifierRules( primitive );
			break;
			case 1:
				signingCertTrustCondition = new SigningCertTrustCondition( primitive );
			break;
			case 2:
				timeStampTrustCondition = new TimestampTrustCondition( primitive );
			break;
			case 4:
				algorithmConstraintSet = new AlgorithmConstraintSet( primitive );
			break;
			default:
				break;
			}
		}
	}
}
