/*
 * Verifies SHA1WithRSAEncryption signatures, the name BrisarexProvider registers for this class,
 * by delegating to the Sha1WithRsa engine of the SunRsaSign provider: initVerify initialises that
 * engine, each update in VERIFY state is forwarded to it, and verify returns its verdict. It
 * extends Signature directly rather than SignatureBase.
 */
package com.brisarex.security.provider;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;

import org.apache.logging.log4j.LogManager;

@Deprecated
public class SignatureSha1WithRsa extends Signature {

	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * A field initializer, so it runs before the constructor body; if SunRsaSign is not
	 * registered, getInstance receives null and throws IllegalArgumentException.
	 */
	private Signature signatureForVerify = getInstance("Sha1WithRsa", Security.getProvider("SunRsaSign"));
	private PublicKey publicKey;

	public SignatureSha1WithRsa() throws NoSuchAlgorithmException {
		super("Sha1WithRsa");
	}

	@Override
	protected void engineInitVerify(PublicKey pk) throws InvalidKeyException {
		signatureForVerify.initVerify(pk);
		publicKey = pk;
	}

	@Override
	protected void engineInitSign(PrivateKey pk) throws InvalidKeyException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected void engineUpdate(byte b) throws SignatureException {
		out.write(b);

		// Forwarding keeps the SunRsaSign engine's running hash in step with the bytes passed to
		// update.
		if (state == VERIFY) {
			signatureForVerify.update(b);
		}
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
		out.write(b, off, len);

		if (state == VERIFY) {
			signatureForVerify.update(b, off, len);
		}
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		try {

			return signatureForVerify.verify(sigBytes);

		} catch (Throwable t) {
			// Any failure from the delegate, such as a malformed signature, is logged and rethrown
			// as a SignatureException.
			LogManager.getLogger(SignatureSha1WithRsa.class).error(t.getMessage(), t);

			throw new SignatureException(t);
		}
	}

	@Override
	protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected Object engineGetParameter(String param) throws InvalidParameterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
