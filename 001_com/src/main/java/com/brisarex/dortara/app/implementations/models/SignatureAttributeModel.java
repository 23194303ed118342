/*
 * Ties one attribute of a verified signature, such as its validity, date, place or CRL, to a
 * payload and to a SignatureEntry that describes the signature. Entries are kept in a static map
 * keyed by signature status, so the attribute models built for the same status share one entry and
 * parse the signing certificate only once. The entry takes its certificate from the first element
 * of the status's certificate path.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;
import com.brisarex.dortara.web.verify.verifyV5.CertificateInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.SignatureStatusV5;
import com.brisarex.dortara.web.verify.verifyV5.SignedDocumentV5;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignatureAttributeModel extends BaseObservableModel<String> {

	public enum SIGN_ATTR_TYPE {
		VALIDITY, CREDIBILITY, DATE, COMMITMENT, PLACE, CRL, POLICY
	}

	public static class SignatureEntry extends BaseObservableModel<String> {
		public final String identifier;
		public final CertificateModel certificate;
		public final SignatureValidationStatus validationStatus;
		public final List<SignedDocumentV5> documents;
		public final SignatureStatusV5 signatureStatus;

		/**
		 * Reads the signing certificate eagerly, so a status without a certificate path fails here
		 * with DortaRaRuntimeException rather than later in the view.
		 */
		public SignatureEntry(SignatureStatusV5 signatureStatus, List<SignedDocumentV5> documents) {
			super(signatureStatus.getIdentifier());
			this.identifier = signatureStatus.getIdentifier();
			this.certificate = createCertificateModel(signatureStatus);
			this.validationStatus = signatureStatus.getSignatureStatus();
			this.documents = documents;
			this.signatureStatus = signatureStatus;
		}

		@Override
		public String toString() {
			// Shows the signing certificate's common name, or its distinguished name when the
			// common name is empty.
			return certificate.getCommonName();
		}
	}

	// One shared entry per signature status, reused by all attribute models of that signature
	private static final Map<SignatureStatusV5, SignatureEntry> cache = new HashMap<>();

	private final Object payload;
	private final SignatureEntry entry;
	private final SIGN_ATTR_TYPE type;

	public SignatureAttributeModel(SignatureStatusV5 signatureStatus, SIGN_ATTR_TYPE type, Object payload, List<SignedDocumentV5> documents) {
		super(signatureStatus.getIdentifier());
		this.payload = payload;
		this.type = type;

		// The entry is built only for the first model of a given status; documents passed by later
		// models for the same status are not stored.
		if (cache.get(signatureStatus) == null) {
			SignatureEntry newEntry = new SignatureEntry(signatureStatus, documents);
			cache.put(signatureStatus, newEntry);
		}

		this.entry = cache.get(signatureStatus);
	}

	private static CertificateModel createCertificateModel(SignatureStatusV5 signatureStatus) {
		try {
			// Takes the first path element as the signing certificate; a missing path info or path
			// surfaces as a NullPointerException and is rewrapped below.
			CertificateInfoV5 signingCert = signatureStatus.getCertificatePathInfo().getCertificatePath().get(0);
			CertificateHolder parsedCertificate = CertificateHolder.parse(signingCert.getCertificateValue());
			return CertificateModel.fromParsedCertificate(parsedCertificate);
		} catch (NullPointerException e) {
			// Rethrown as the application's runtime exception with the original as its cause.
			throw new DortaRaRuntimeException("Nepodarilo sa získať certifikačnú cestu.", e);
		}
	}

	public SignatureEntry getEntry() {
		return entry;
	}

	public Object getPayload() {
		return payload;
	}

	public SIGN_ATTR_TYPE getType() {
		return type;
	}

}
