/*
 * Wraps one signature's verification status together with the full verify result, and gives lazy
 * access to the signer certificate. The constructor takes the first entry of the certificate path
 * as the certificate info, or marks it absent if reading the path fails. getCertificate and
 * getCertificateStatus2 both depend on that choice. The certificate is decoded once, on first
 * request, through a memoized supplier.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.dortara.x509.CertificateHolder;
import settings.CertificateSettings;
import com.brisarex.dortara.web.common.CertificateStatusEnum;
import com.brisarex.dortara.web.verify.verifyV5.CertificateInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.SignatureStatusV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;
import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignatureVerificationModel {

	private static final Logger logger = LogManager.getLogger(SignatureVerificationModel.class);

	private final CertificateSettings owner;

	private final SignatureStatusV5 signatureStatus;
	private final VerifyServiceResultV5 verifyResult;

	private Optional<CertificateInfoV5> certificateInfo;

	public SignatureVerificationModel(final CertificateSettings owner, final SignatureStatusV5 signatureStatus, final VerifyServiceResultV5 verifyResult) {
		this.signatureStatus = signatureStatus;
		this.owner = owner;
		this.verifyResult = verifyResult;
		try {
			// The first path entry is treated as the signer. A null path, an empty list or a null
			// first entry each throw a runtime exception, since Guava's Optional.of rejects null.
			// That exception is caught below.
			certificateInfo = Optional.of(signatureStatus.getCertificatePathInfo().getCertificatePath().get(0));
		} catch (RuntimeException e) {
			logger.warn("error while getting certificate from certificate path", e);
			certificateInfo = Optional.absent();
		}
	}

	public SignatureStatusV5 getSignatureStatus() {
		return signatureStatus;
	}

	public VerifyServiceResultV5 getVerifyResult() {
		return verifyResult;
	}

	// The signer certificate is decoded lazily, only once
	private Supplier<CertificateHolder> certificateSupplier = Suppliers.memoize(new Supplier<CertificateHolder>() {

		@Override
		public CertificateHolder get() {
			return load();
		}

		// With no certificate info this returns null. The memoized supplier caches that null just
		// as it caches a decoded certificate, so the lookup is not retried.
		private CertificateHolder load() {
			if (certificateInfo.isPresent()) {
				return new CertificateHolder(certificateInfo.get().getCertificateValue());
			} else {
				return null;
			}
		}
	});

	public CertificateHolder getCertificate() {
		return certificateSupplier.get();
	}

	/**
	 * The status is absent exactly when the certificate info could not be read in the constructor.
	 */
	public Optional<CertificateStatusEnum> getCertificateStatus2() {
		if (certificateInfo.isPresent()) {
			return Optional.of(certificateInfo.get().getCertificateStatus());
		}
		return Optional.absent();
	}

	@Override
	public String toString() {
		// The signature is shown by the common name of the signer certificate's subject.
		return getCertificate().getSubject().getCommonName();
	}

}
