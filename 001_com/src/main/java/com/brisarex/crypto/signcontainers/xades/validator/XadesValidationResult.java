/*
 * Read view of one XAdES signature after parsing and verification. It covers the parsed document
 * and SignedInfo, signer certificates, role, policy and commitments, and the unsigned material
 * (timestamps, CRLs, OCSP responses, certificate values) in raw and parsed form. It also covers
 * the documents and attachments found in its references, and the outcome of verify with its error
 * messages.
 */
package com.brisarex.crypto.signcontainers.xades.validator;

import com.brisarex.crypto.signcontainers.xades.exceptions.XadesInvalidSignatureHashException;
import com.brisarex.model.document.SignedDocument;
import com.brisarex.model.verify.SignatureAttachment;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.dortara.web.common.SignatureType;

import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.crypto.dsig.SignedInfo;

import properties.QualifyingPropertiesHolder;
import properties.SignerRole;

import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.x509.CrlHolder;

import ocsp.OcspResponse;

import org.etsi.uri._01903.v1_3.CommitmentTypeIndicationType;
import org.w3c.dom.Document;

public interface XadesValidationResult {

	/**
	 * In AbstractXadesValidator these are parsed from the same bytes getTimestampTokens returns,
	 * and the result is null when the stored list is null.
	 */
	List<CertificateHolder> getSignatureTimeStamps();

	/** encoded signature timestamp tokens (CMS ContentInfo), empty when none */
	List<byte[]> getTimestampTokens();

	List<X509Certificate> getSigningCertificates();

    SignerDetailsResult getSignaturePolicy();

    List<CommitmentTypeIndicationType> getCommitmentTypeIndications();
	List<CrlHolder> getRevocationLists();

	List<OcspResponse> getOcspResponses();

	byte[] getDocumentBytes();

	SignerRole getSignerRole();

    List<SignatureAttachment> getAttachments();

	String getSignatureId();

    List<byte[]> getCertificateValues();

    SignatureType getSignatureType();

	byte[] getCanonicalSignatureValue();

    byte[] getC14nSignatureValue();

    byte[] getExclusiveC14nSignatureValue();

    List<SignedDocument> getDocuments();

    SignedInfo getSignedInfo();

    QualifyingPropertiesHolder getQualifyingProperties();

	/**
	 * Filled during verify from the key selector's choice, so it is null before verify runs.
	 */
	X509Certificate getSigningCertificate();
	List<XadesValidationResult> getCounterSignatures();

	boolean isValid();

	/**
	 * Throws when the signature value or any reference fails; the matching messages remain in
	 * getErrors.
	 */
	void verify() throws XadesInvalidSignatureHashException, Exception;

	void validateExtensions() throws Exception;
	List<String> getErrors();

	Document getDocument();
}
