/*
 * Common base for this package's signature engines: update calls are buffered in memory so that
 * subclasses can digest or sign the whole message when engineSign runs, while verification is
 * passed byte for byte to a BouncyCastle Signature of the same algorithm name. initSign stores the
 * key and empties the buffer, and subclasses read the key, the buffer and both algorithm names
 * through the getters.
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
import org.apache.logging.log4j.Logger;

public abstract class SignatureBase extends Signature {
	private static final Logger log = LogManager.getLogger(SignatureBase.class);

	/**
	 * Cleared by initSign, so it holds every byte given to update since then.
	 */
	private final ByteArrayOutputStream dataToBeSigned = new ByteArrayOutputStream();
	/**
	 * A BC engine for the same algorithm name; it is fed only in VERIFY state, and signing never
	 * uses it.
	 */
	private final Signature signatureForVerify;
	private PrivateKey privateKey;
	private PublicKey publicKey;

	private final String digestAlgorithm;
	private final String signatureAlgorithm;

	public SignatureBase(String signatureAlgorithm, String digestAlgorithm, String digestSignatureAlgorithm)
			throws NoSuchAlgorithmException {
		super(signatureAlgorithm);

		this.digestAlgorithm = digestAlgorithm;
		this.signatureAlgorithm = digestSignatureAlgorithm;
		// Security.getProvider returns null when BC is not registered, and getInstance then throws
		// IllegalArgumentException, so BC must be installed before any of these engines is
		// created.
		signatureForVerify = getInstance(signatureAlgorithm, Security.getProvider("BC"));
	}

	/* SUPPORTED INITIALISATION METHODS */
	@Override
	protected void engineInitVerify(PublicKey pk) throws InvalidKeyException {
		signatureForVerify.initVerify(pk);
		this.publicKey = pk;
	}

	@Override
	protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
		// Stores the key and clears buffered data. Its type is examined later, in engineSign.
		this.privateKey = privateKey;
		dataToBeSigned.reset();
	}

	@Override
	protected void engineUpdate(byte b) throws SignatureException {
		dataToBeSigned.write(b);
		// Bytes are buffered in both states but are forwarded to the verifier only while
		// verifying.
		if (state == VERIFY) {
			signatureForVerify.update(b);
		}
	}

	@Override
	protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
		dataToBeSigned.write(b, off, len);
		if (state == VERIFY) {
			signatureForVerify.update(b, off, len);
		}
	}

	@Override
	protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
		try {
			log.entry();
			// The verdict depends only on the bytes forwarded since initVerify; the buffer is not
			// consulted here.
			return signatureForVerify.verify(sigBytes);
		} catch (Throwable t) {
			log.catching(t);
			throw new SignatureException(t);
		}
	}

	public abstract byte[] computeDigest() throws SignatureException;

	@Override
	protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected Object engineGetParameter(String param) throws InvalidParameterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	/*
	 * SETTERS AND GETTERS
	 */
	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}
	
	/**
	 * ByteArrayOutputStream.toByteArray returns a fresh copy on each call, so callers may keep or
	 * change the result.
	 */
	public byte[] getDataTobeSigned(){
		return dataToBeSigned.toByteArray();
	}
}
