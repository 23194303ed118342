/*
 * Declares read access to a revocation list: its thisUpdate time, issuer name, authority key
 * identifier bytes, encoded data and BouncyCastle TBSCertList.
 */
package com.brisarex.dortara.crypto.interfaces;

import java.io.IOException;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.TBSCertList;
import org.bouncycastle.asn1.x509.Time;

public interface ICrl
{
	public Time getThisUpdate();

	public X500Name getIssuer();

	public byte[] getAuthorityKeyIdentifier();

	public byte[] getCrlData() throws IOException;

	public TBSCertList getTBSCertList();

}
