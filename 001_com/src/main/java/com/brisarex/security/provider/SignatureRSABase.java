/*
 * Carries out signing for the RSA engines, choosing a path by the type of key passed to initSign,
 * while hashing and the check of an external result are left to subclasses. A SignatureExecutor
 * key signs from the buffered data and the wrapped digest, and validateCoreSignature must accept
 * its output. A DigestCallback key is handed the wrapped digest, which is also returned. Any other
 * key is signed by BC under getAlgorithm().
 */
package com.brisarex.security.provider;

import digest.DigestInfo2;

import signing2.DigestCallback;
import signing2.SignatureExecutor;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.DigestInfo;

public abstract class SignatureRSABase extends SignatureBase {

	private static final Logger log = LogManager.getLogger(SignatureRSABase.class);

	public SignatureRSABase(String signatureAlgorithm, String digestAlgorithm, String digestSignatureAlgorithm)
			throws NoSuchAlgorithmException {
		super(signatureAlgorithm, digestAlgorithm, digestSignatureAlgorithm);
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		byte[] signedData = null;
		try {
			if (getPrivateKey() instanceof SignatureExecutor) {
				// computeDigest returns computeDigestAndWrap of the buffer, so the digest handed
				// to the executor is the wrapped form, not a bare hash.
				DigestInfo2 di = new DigestInfo2(getDataTobeSigned(), computeDigest(),
						DigestAlgorithm.forName(getDigestAlgorithm()));
				SignatureExecutor signatureExecutor = (SignatureExecutor) getPrivateKey();
				signedData = signatureExecutor.executeSign(di);
				// validate regular signature algorithm
				boolean isValid = validateCoreSignature(signatureExecutor, di.getDigest(), signedData);
				if (!isValid)
					throw new SignatureException("Core validation failed. Signed data does not match.");
			} else if (getPrivateKey() instanceof DigestCallback) {
				byte[] digest = computeDigest();
				DigestCallback signatureExecutor = (DigestCallback) getPrivateKey();
				signatureExecutor.setCalculatedDigest(digest);
				// The wrapped digest itself is returned where a signature would be.
				signedData = digest;
				
			} else {
				Signature sig = Signature.getInstance(getAlgorithm(), "BC");
				sig.initSign(getPrivateKey());
				sig.update(getDataTobeSigned());
				signedData = sig.sign();
				return signedData;
			}
		} catch (Throwable t) {
			// The core validation SignatureException raised above is also caught here and
			// rewrapped as a cause.
			log.error(t.getMessage(), t);
			throw new SignatureException(t);
		}
		if (signedData == null)
			throw new SignatureException("Signed data is null");
		return signedData;
	}

	protected abstract boolean validateCoreSignature(SignatureExecutor signatureExecutor, byte[] digest,
			byte[] signedData) throws Exception;

	@Override
	public byte[] computeDigest() throws SignatureException {
		return computeDigestAndWrap(getDataTobeSigned());
	}

	public abstract byte[] computeDigestAndWrap(byte[] toBeSigned) throws SignatureException;

	protected byte[] getDigestFromDigestInfo(byte[] rawSignature) throws IOException {
		try (ASN1InputStream asnInputStream = new ASN1InputStream(rawSignature)) {
			// readObject yields the first ASN.1 object in the input; if it is not a sequence, the
			// cast throws ClassCastException, which this method does not catch.
			DigestInfo digestInfo = new DigestInfo((ASN1Sequence) asnInputStream.readObject());
			byte[] digest = digestInfo.getDigest();
			return digest;
		}
	}

}
