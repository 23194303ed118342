/*
 * Declares what a certificate wrapper must supply: raw key identifier bytes, encodings chosen by a
 * string argument, start and end Time values and the BouncyCastle TBSCertificate, plus a nested
 * interface for classifying the certificate's type.
 */
package com.brisarex.dortara.crypto.interfaces;

import java.io.IOException;

import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;

public interface ICertificate
{
	public interface CertificateTypeInterface
	{
		boolean isCa();

		boolean isEndUser();

		boolean isSelfSigned();
	}

	public CertificateTypeInterface getCertificateType();

	public byte[] getSubjectKeyIdentifierValue();

	public byte[] getAuthorityKeyIdentifierValue();

	public String getWebCrl();

	public boolean isSelfSigned();

	/**
	 * Overload whose boolean lets the caller pick a variant of the self-signed check; what the
	 * flag changes is up to each implementation.
	 */
	public boolean isSelfSigned( boolean useVerifier );

	public byte[] getEncoded( String s ) throws IOException;

	public byte[] getIssuerEncoded( String s ) throws IOException;

	public byte[] getSubjectEncoded( String s ) throws IOException;

	public Time getStartDate();

	public Time getEndDate();

	public TBSCertificate getTBSCertificate();
}
