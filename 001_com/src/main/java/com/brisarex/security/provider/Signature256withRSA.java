/*
 * Supplies the SHA-256 parts that SignatureRSABase.engineSign relies on: the digest wrapped by
 * DigestUtil.wrap, and a check that a signature produced outside this class carries that same
 * hash.
 */
package com.brisarex.security.provider;

import signing2.SignatureExecutor;

import com.brisarex.dortara.crypto.DigestUtil;

import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.sourceforge.migbase64.Base64;

public class Signature256withRSA extends SignatureRSABase {

	private static final Logger log = LogManager.getLogger(Signature256withRSA.class);

	public Signature256withRSA() throws NoSuchAlgorithmException {
		super("SHA256withRSA", "SHA256", PKCSObjectIdentifiers.rsaEncryption.getId());
	}

	@Override
	protected boolean validateCoreSignature(SignatureExecutor signatureExecutor, byte[] digest, byte[] signedData)
			throws Exception {
		// Decrypting with the public key under PKCS#1 padding strips the padding and leaves the
		// DigestInfo encoding that was signed.
		Cipher cip = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
		cip.init(Cipher.DECRYPT_MODE, signatureExecutor.getPublicKey());
		byte[] rawSignature = cip.doFinal(signedData);

		System.out.println("originalFileHash: " + Base64.encodeToString(digest, false));
		System.out.println("computedFileHash: " + Base64.encodeToString(rawSignature, false));

		// Both sides are parsed as DigestInfo and only their inner hashes are compared, so digest
		// must be the wrapped form that computeDigestAndWrap returns, not a bare hash.
		byte[] originalCalculatedDigest = getDigestFromDigestInfo(rawSignature);
		byte[] digestedDigest = getDigestFromDigestInfo(digest);
		return Arrays.equals(originalCalculatedDigest, digestedDigest);
	}

	@Override
	public byte[] computeDigestAndWrap(byte[] toBeSigned) throws SignatureException {
		try {
			byte[] digest = DigestUtil.digest("SHA256", toBeSigned);
			return DigestUtil.wrap("SHA256", digest);
		} catch (Exception e) {
			log.catching(e);
			throw new SignatureException(e);
		}
	}

}
