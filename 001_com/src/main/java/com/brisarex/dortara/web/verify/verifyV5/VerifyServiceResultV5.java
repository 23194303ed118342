/*
 * A mutable JAXB-mapped holder for the result of verifying one document, in its V5 shape. The
 * caller fills it through setters, and JAXB writes the elements in the order that the @XmlType
 * propOrder lists them. validationReports and description start non-null. Every other list stays
 * null until its setter runs. findReport is the only logic: it picks one stored validation report
 * by its type name.
 */
package com.brisarex.dortara.web.verify.verifyV5;

import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.verify.VerifyResult;

import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * JAXB requires propOrder to name every mapped property exactly as its getter/setter pair spells
 * it. A property added without an entry here makes the JAXB context fail to build.
 */
@XmlType(propOrder = { "dortaraVersion", "validationReports", "originalDocumentDigestValue", "originalDocumentDigestMethod", "fileName", "result", "description",
		"signatures", "signatureTimestamps", "contentTimestamps", "archiveTimestamps", "signedDocuments", "signatureAttachments", "trustedListInfos" })
public class VerifyServiceResultV5 {

	private String dortaraVersion;

	// Starts as an empty list so that findReport can stream it before any setter runs. findReport
	// needs this to stay non-null, so replacing it through the setter with null breaks that
	// lookup.
	private List<ValidationReportInfoV5> validationReports = new ArrayList<>();

	private byte[] originalDocumentDigestValue;

	private String originalDocumentDigestMethod;

	private String fileName;

	private VerifyResult result;

	// Defaults to the empty string rather than null, unlike the other String fields.
	private String description = "";

	// This and the lists below have no initialiser, so their getters return null, not an empty
	// list, until set.
	private List<SignatureStatusV5> signatures;

	private List<TimeStampStatusV5> signatureTimestamps;

	private List<TimeStampStatusV5> contentTimestamps;

	private List<TimeStampStatusV5> archiveTimestamps;

	private List<SignedDocumentV5> signedDocuments;

	private List<Attachment> signatureAttachments;

	private List<TrustedListInfoV5> trustedListInfos;

	public VerifyServiceResultV5() {
	}

	public String getDortaraVersion() {
		return dortaraVersion;
	}

	public void setDortaraVersion(String dortaraVersion) {
		this.dortaraVersion = dortaraVersion;
	}

	public List<ValidationReportInfoV5> getValidationReports() {
		return validationReports;
	}

	public void setValidationReports(List<ValidationReportInfoV5> validationReports) {
		this.validationReports = validationReports;
	}

	public byte[] getOriginalDocumentDigestValue() {
		return originalDocumentDigestValue;
	}

	public void setOriginalDocumentDigestValue(byte[] originalDocumentDigestValue) {
		this.originalDocumentDigestValue = originalDocumentDigestValue;
	}

	public String getOriginalDocumentDigestMethod() {
		return originalDocumentDigestMethod;
	}

	public void setOriginalDocumentDigestMethod(String originalDocumentDigestMethod) {
		this.originalDocumentDigestMethod = originalDocumentDigestMethod;
	}

	public List<SignedDocumentV5> getSignedDocuments() {
		return signedDocuments;
	}

	public void setSignedDocuments(List<SignedDocumentV5> signedDocuments) {
		this.signedDocuments = signedDocuments;
	}

	public List<SignatureStatusV5> getSignatures() {
		return signatures;
	}

	public void setSignatures(List<SignatureStatusV5> signatures) {
		this.signatures = signatures;
	}

	public List<TimeStampStatusV5> getSignatureTimestamps() {
		return signatureTimestamps;
	}

	public void setSignatureTimestamps(List<TimeStampStatusV5> signatureTimestamps) {
		this.signatureTimestamps = signatureTimestamps;
	}

	public List<TimeStampStatusV5> getArchiveTimestamps() {
		return archiveTimestamps;
	}

	public void setArchiveTimestamps(List<TimeStampStatusV5> archiveTimestamps) {
		this.archiveTimestamps = archiveTimestamps;
	}

	public List<TimeStampStatusV5> getContentTimestamps() {
		return contentTimestamps;
	}

	public void setContentTimestamps(List<TimeStampStatusV5> contentTimestamps) {
		this.contentTimestamps = contentTimestamps;
	}

	public List<Attachment> getSignatureAttachments() {
		return signatureAttachments;
	}

	public void setSignatureAttachments(List<Attachment> signatureAttachments) {
		this.signatureAttachments = signatureAttachments;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public VerifyResult getResult() {
		return result;
	}

	public void setResult(VerifyResult result) {
		this.result = result;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<TrustedListInfoV5> getTrustedListInfos() {
		return trustedListInfos;
	}

	public void setTrustedListInfos(final List<TrustedListInfoV5> trustedListInfos) {
		this.trustedListInfos = trustedListInfos;
	}

	// Only the two validation-report kinds are accepted. The enum constant's name is compared with
	// each report's getReportType, and the first match wins. For example, ValidationReportEtsi
	// finds a report whose type string is exactly "ValidationReportEtsi"; if none matches, an
	// empty Optional comes back.
	public Optional<ValidationReportInfoV5> findReport(VerifyDetailEnumV5 type) {
		switch (type) {
			case ValidationReportEtsi:
			case ValidationReportNbuTxt:
				return validationReports.stream().filter(vr -> type.name().equals(vr.getReportType())).findFirst();
			default:
				// Any other enum value is rejected at once rather than returning empty, so callers
				// cannot mistake a wrong kind for a missing report.
				throw new UnsupportedOperationException(type + " is not valid validation report type");
		}
	}
}
