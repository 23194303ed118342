/*
 * Signs the buffered data with SHA-256 and ECDSA along one of three paths chosen by the type of
 * key given to initSign. A SignatureExecutor key receives the data, its SHA-256 digest and the
 * digest algorithm, signs them itself, and its result is verified against the executor's public
 * key before being returned. A DigestCallback key is only handed the digest, and
 * PreferencesLoader.placeholder is returned where a signature would be. Any other key is signed
 * directly by the BC provider.
 */
package com.brisarex.security.provider;

import digest.DigestInfo2;

import preferences.PreferencesLoader;

import signing2.DigestCallback;
import signing2.SignatureExecutor;

import com.brisarex.dortara.crypto.DigestUtil;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.sourceforge.migbase64.Base64;

public class Signature256withECDSA extends SignatureBase {
	private static final Logger log = LogManager.getLogger(Signature256withECDSA.class);

	public Signature256withECDSA() throws NoSuchAlgorithmException {
		super("SHA256withECDSA", "SHA256", "1.2.840.10045.4.3.2");
	}

	@Override
	protected byte[] engineSign() throws SignatureException {
		byte[] signedData = null;
		try {
			if (getPrivateKey() instanceof SignatureExecutor) {
				byte[] digest = computeDigest();
				SignatureExecutor signatureExecutor = (SignatureExecutor) getPrivateKey();
				log.debug("before executeSign");
				DigestInfo2 di = new DigestInfo2(getDataTobeSigned(), digest,
						DigestAlgorithm.forName(getDigestAlgorithm()));
				signedData = signatureExecutor.executeSign(di);
				log.debug("after executeSign");

				// validate regular signature algorithm
				boolean isValid = validateCoreSignature(signatureExecutor, digest, signedData);

				if (!isValid)
					throw new SignatureException("Core validation failed.  Signed data does not match.");
			} else if (getPrivateKey() instanceof DigestCallback) {
				log.debug("Return only hash");
				byte[] digest = computeDigest();
				DigestCallback signatureExecutor = (DigestCallback) getPrivateKey();
				signatureExecutor.setCalculatedDigest(digest);
				signedData = PreferencesLoader.placeholder;
			} else {
				// getAlgorithm() is "SHA256withECDSA", the name passed to the constructor, so BC
				// hashes the buffer itself on this path.
				Signature sig = Signature.getInstance(getAlgorithm(), "BC");
				sig.initSign(getPrivateKey());
				sig.update(getDataTobeSigned());
				signedData = sig.sign();
				return signedData;
				
			}
		} catch (Throwable t) {
			// Every failure, including the core validation SignatureException raised above,
			// reaches the caller wrapped as the cause of a new SignatureException.
			log.catching(t);
			throw new SignatureException(t);
		}
		if (signedData == null)
			throw new SignatureException("Signed data is null");
		return signedData;
	}

	@Override
	public byte[] computeDigest() throws SignatureException {
		try {
			byte[] digest = DigestUtil.digest(NISTObjectIdentifiers.id_sha256.getId(), getDataTobeSigned());
			if (log.isDebugEnabled())
				log.debug("Computed digest: {}", Base64.encodeToString(digest, false));
			return digest;
		} catch (NoSuchAlgorithmException e) {
			log.error(e.getMessage(), e);
			throw new SignatureException(e);
		}
	}

	private boolean validateCoreSignature(SignatureExecutor signatureExecutor, byte[] digest, byte[] signedData)
			throws Exception {

		// NONEwithECDSA does no hashing of its own, so verifying over the precomputed digest
		// checks the executor's signature against exactly the hash that was sent to it.
		Signature sigForValidate = Signature.getInstance("NONEwithECDSA", "BC");			
		sigForValidate.initVerify(signatureExecutor.getPublicKey());
		sigForValidate.update(digest);
		boolean isValid = sigForValidate.verify(signedData);
		return isValid;
	}

}
