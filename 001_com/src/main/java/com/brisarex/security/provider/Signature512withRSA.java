/*
 * Binds the Java name SHA512withRSA and the digest name SHA512 to SignatureRSABase. Signing with
 * an ordinary private key takes the BC branch of SignatureRSABase.engineSign, where BC hashes with
 * SHA-512 itself and neither override below is called.
 */
package com.brisarex.security.provider;

import signing2.SignatureExecutor;

import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

public class Signature512withRSA extends SignatureRSABase {
	private static final Logger log = LogManager.getLogger(Signature512withRSA.class);

	public Signature512withRSA() throws NoSuchAlgorithmException {
		super("SHA512withRSA", "SHA512", PKCSObjectIdentifiers.rsaEncryption.getId());
	}

	@Override
	protected boolean validateCoreSignature(SignatureExecutor signatureExecutor, byte[] digest, byte[] signedData) throws Exception {
		throw new UnsupportedOperationException("Opeation validateCoreSignature is not supported yet for SHA512withRSA");
	}
	
	@Override
	public byte[] computeDigestAndWrap(byte[] toBeSigned) throws SignatureException {
		throw new UnsupportedOperationException("Opeation validateCoreSignature is not supported yet for SHA512withRSA");
	}
	

}
