/*
 * Turns the outcome of a signature verification process into the V4 web result objects returned to
 * callers. The three ResultMapper convert entry points send a plain message, a finished process,
 * or a process plus message to one of three builders. A finished process goes through
 * fromValidationOutcome. It either maps a failed report type to an error code or, for a successful
 * run, fans out into per-signature, per-document, attachment and trusted-list conversions. The
 * details set given at construction decides which bulky parts are copied, such as certificates,
 * CRLs, OCSP responses, document data, policy content and timestamps.
 */
package app.verify3;

import policy.SignaturePolicyResult;

import app.forms.ResultMapper;

import app.message.ResultProcess;

import com.brisarex.dortara.x509.CertificateHolder.HolderExtensions;

import com.brisarex.dortara.crypto.CertificateTypeChecker;

import com.brisarex.conformance.eidas.BaselineConformanceLevelEnum;
import com.brisarex.conformance.eidas.EidasConformance;
import com.brisarex.crypto.certificatePath.CertificateAndRevInfo;
import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.document.DocumentOptions;
import com.brisarex.model.document.SignedDocument;
import com.brisarex.model.verify.BasicSignatureResult;
import com.brisarex.model.verify.SignatureFormatInternal;
import com.brisarex.model.verify.SignatureResult;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.model.verify.ValidationReport;
import com.brisarex.model.verify.ReferenceContent;
import com.brisarex.msgfw.qsignentity.DortaraInterface.VerifySignatureProcess;
import com.brisarex.dortara.dss.validation.requirements.TlSummaryAccessor;
import com.brisarex.dortara.dss.validation.requirements.TrustedListManager;
import com.brisarex.dortara.web.common.SignatureFormatEnum;
import com.brisarex.dortara.web.common.SignaturePlaceInfo;
import com.brisarex.dortara.web.common.ThreeStateEnum;
import com.brisarex.dortara.web.verify.BasicSignatureInfoV4;
import com.brisarex.dortara.web.verify.CertificateInfoV4;
import com.brisarex.dortara.web.verify.CertificatePathInfoV4;
import com.brisarex.dortara.web.verify.DocumentContentValidationInfoV4;
import com.brisarex.dortara.web.verify.EidasSignatureTypeEnum;
import com.brisarex.dortara.web.verify.RevocationSourceEnum;
import com.brisarex.dortara.web.verify.SignaturePolicyInfoV4;
import com.brisarex.dortara.web.verify.SignatureStatusV4;
import com.brisarex.dortara.web.verify.SignedDocumentV4;
import com.brisarex.dortara.web.verify.TimeStampStatusV4;
import com.brisarex.dortara.web.verify.TrustedListInfoV4;
import com.brisarex.dortara.web.verify.VerifyDetailEnum;
import com.brisarex.dortara.web.verify.VerifyResult;
import com.brisarex.dortara.web.verify.VerifyServiceResultV4;
import com.brisarex.dortara.web.verify.XmlDescriptionItemV4;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import eu.europa.esig.dss.model.tsl.TLInfo;
import eu.europa.esig.dss.spi.DSSUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.style.BCStrictStyle;

public class VerifyResultMapper implements ResultMapper {

	private static final Logger logger = LogManager.getLogger(VerifyResultMapper.class);
	/**
	 * Passed with the report to ReportFormatter.validateSignatureType, whose return value becomes
	 * the result's file name.
	 */
	private final String fileName;
	/**
	 * Detail flags checked throughout the conversions. When a flag is absent, the matching
	 * optional field stays unset; for example, without Crls no CRL bytes are copied even when the
	 * path holds them.
	 */
	private final EnumSet<VerifyDetailEnum> details;

	public VerifyResultMapper(String fileName, EnumSet<VerifyDetailEnum> details) {
		this.fileName = fileName;
		this.details = details;
	}

	/**
	 * Sets only the result code and one description, leaving signatures, documents and trusted
	 * lists unset.
	 */
	public static VerifyServiceResultV4 createResult(VerifyResult result, String description) {
		VerifyServiceResultV4 serviceResult = new VerifyServiceResultV4();
		serviceResult.setResult(result);
		serviceResult.appendDescription(description);
		return serviceResult;
	}

	public VerifyServiceResultV4 serviceNotInit(String description) {
		return createResult(VerifyResult.SERVICE_IS_NOT_INIT, description);
	}

	/**
	 * The description text comes from ReportFormatter applied to the whole process, and the code
	 * is always ERROR.
	 */
	public VerifyServiceResultV4 errorWithDescription(VerifySignatureProcess verifyProcess, String description) {
		String res = ReportFormatter.formatReport(verifyProcess);
		return createResult(VerifyResult.ERROR, res);
	}

	@Override
	public Object convert(String message) {
		return serviceNotInit(message);
	}

	@Override
	public Object convert(ResultProcess result) {
		// The cast requires a VerifySignatureProcess; any other ResultProcess fails with
		// ClassCastException before conversion starts.
		return fromValidationOutcome((VerifySignatureProcess) result);
	}

	@Override
	public Object convert(ResultProcess result, String message) {
		return errorWithDescription((VerifySignatureProcess) result, message);
	}

	public VerifyServiceResultV4 fromValidationOutcome(VerifySignatureProcess verifyProcess) {
		final ValidationReport validationReport = verifyProcess.getResult();
		final VerifyServiceResultV4 serviceResult;
		// Without a report there is nothing to convert, so only the process error text is returned
		// under ERROR.
		if (verifyProcess.getResult() == null) {
			serviceResult = new VerifyServiceResultV4();
			serviceResult.setResult(VerifyResult.ERROR);
			serviceResult.appendDescription(verifyProcess.getError());
			return serviceResult;
		}
		// Only PROCESS_OK reports are expanded into signature, document and trusted-list data;
		// every other type is reduced to a status code plus the formatted process report.
		if (validationReport.getResultType() == ValidationReport.ResultType.PROCESS_OK) {
			serviceResult = fromValidationReport(validationReport, verifyProcess.getError());
		} else {
			// Maps failing report types to service codes, e.g. UNABLE_TO_PARSE becomes
			// ERROR_INVALID_PARAMETERS and UNSUPPORTED_SIGNATURE_TYPE becomes
			// ERROR_SIGNATURE_TYPE_NOT_SUPPORTED.
			final Map<ValidationReport.ResultType, VerifyResult> statusMap = ImmutableMap.of(
					ValidationReport.ResultType.COMPONENT_PROCESS_ERROR, VerifyResult.ERROR,
					ValidationReport.ResultType.UNABLE_TO_PARSE, VerifyResult.ERROR_INVALID_PARAMETERS,
					ValidationReport.ResultType.UNSUPPORTED_SIGNATURE_TYPE, VerifyResult.ERROR_SIGNATURE_TYPE_NOT_SUPPORTED,
					ValidationReport.ResultType.ERROR_UNABLE_TO_FIND_SIGN_POLICY, VerifyResult.ERROR_UNABLE_TO_FIND_SIGN_POLICY
			);
			serviceResult = new VerifyServiceResultV4();
			// Any result type not listed in the map falls back to ERROR through Optional.or.
			serviceResult.setResult(Optional.fromNullable(statusMap.get(validationReport.getResultType())).or(VerifyResult.ERROR));
			serviceResult.appendDescription(ReportFormatter.formatReport(verifyProcess));
			return serviceResult;
		}
		serviceResult.appendDescription(verifyProcess.getError());
		return serviceResult;
	}

	/**
	 * The code starts as OK, or as ERROR_SIGNATURE_TYPE_NOT_SUPPORTED when the report holds no
	 * results. Later it is overridden by ERROR_INVALID_TRUSTED_LIST if any result reports that
	 * error type.
	 */
	private VerifyServiceResultV4 fromValidationReport(ValidationReport validationReport, String description) {
		final VerifyServiceResultV4 serviceResult = new VerifyServiceResultV4();
		serviceResult.appendDescription(description, validationReport.getDescription());
		if (validationReport.getResults().isEmpty()) {
			serviceResult.setResult(VerifyResult.ERROR_SIGNATURE_TYPE_NOT_SUPPORTED);
			serviceResult.appendDescription("Could not find or parse any signature.");
		} else {
			serviceResult.setResult(VerifyResult.OK);
		}
		// Results flagged as timestamped are excluded. Checked exceptions from the conversion are
		// rethrown unchecked through Throwables.propagate, so one failing signature aborts the
		// whole mapping.
		serviceResult.setSignatures(validationReport.getResults().stream().filter(s -> !s.isTimestamped()).map(signatureResult -> {
			try {
				return toSignatureStatus(signatureResult);
			} catch (Exception e) {
				throw Throwables.propagate(e);
			}
		}).collect(Collectors.toList()));
		serviceResult.setSignedDocuments(toSignedDocuments(validationReport.getDocuments()));
		// Attachments are emitted only when the SignatureAttachments detail is requested; each
		// keeps the source's MIME type, name and data.
		if (details.contains(VerifyDetailEnum.SignatureAttachments)) {
			serviceResult.setSignatureAttachments(validationReport.getSignedDocuments().stream().map(x -> {
				final com.brisarex.dortara.web.common.Attachment a = new com.brisarex.dortara.web.common.Attachment();
				a.setMimeType(x.getMimeType());
				a.setName(x.getName());
				a.setData(x.getData());
				return a;
			}).collect(Collectors.toList()));
		}
		// Checked after the base code is set, so it overrides OK. With an empty result list no
		// result can match, so ERROR_SIGNATURE_TYPE_NOT_SUPPORTED stays.
		if (Iterables.any(validationReport.getResults(), s -> s.getErrorType() == SignatureResult.SignatureResultError.INVALID_TRUSTED_LIST)) {
			serviceResult.setResult(VerifyResult.ERROR_INVALID_TRUSTED_LIST);
		}
		serviceResult.setFileName(ReportFormatter.validateSignatureType(validationReport, fileName));
		serviceResult.setTrustedListInfos(toTrustedListInfos(validationReport));
		return serviceResult;
	}

	/**
	 * Builds one signature entry; a null input returns null, which the caller still collects into
	 * the list.
	 */
	private SignatureStatusV4 toSignatureStatus(SignatureResult sr) throws Exception {
		final SignatureStatusV4 signatureStatus = new SignatureStatusV4();
		if (sr == null) {
			return null;
		}
		signatureStatus.setSignatureId(sr.getReference());
		signatureStatus.setSignatureFormat(toSignatureFormat(sr.getSignatureFormat()));
		EidasConformance con = null;
		// Any failure reading the conformance is logged and reported as the UNKNOWN level,
		// including a missing conformance result. con keeps whatever was read before the failure
		// and is later passed to toEidasSignatureType.
		try {
			con = sr.getConformanceResult().getConformance();
			signatureStatus.setBaselineProfileLevel(con.getLevelName2());
		} catch (Exception e) {
			logger.catching(e);
			signatureStatus.setBaselineProfileLevel(BaselineConformanceLevelEnum.UNKNOWN.getLevelName());
		}
		signatureStatus.setSignatureStatus(sr.getStatus());
		// The error type is surfaced as a warning by its enum name; UNKNOWN adds nothing.
		if (sr.getErrorType() != SignatureResult.SignatureResultError.UNKNOWN) {
			signatureStatus.addWarning(sr.getErrorType().name());
		}
		// Only a document that is a BasicSignatureResult yields basic signature info; anything
		// else leaves it null.
		signatureStatus.setBasicSignature(toBasicSignature(sr.getDocument() instanceof BasicSignatureResult ? (BasicSignatureResult) sr.getDocument() : null));
		signatureStatus.setSignedDocumentNames(sr.getDocumentNames());
		signatureStatus.setValidationTime(sr.getValidationDate());
		// The time counts as coming from a timestamp whenever the result has a parent result.
		signatureStatus.setTimeFromTS(sr.getParentResult() != null);
		if (details.contains(VerifyDetailEnum.SignedAttributes)) {
			signatureStatus.setSignedAttributes(sr.getSignatureAttributes());
		}
		signatureStatus.setSignerPolicy(toSignaturePolicy(sr.getSignaturePolicy()));
		signatureStatus.setVerifierPolicy(toSignaturePolicy(sr.getCommitmentPolicy()));
		signatureStatus.setCommitments(sr.getCommitments());
		if (details.contains(VerifyDetailEnum.CertificatePath)) {
			signatureStatus.setCertificatePathInfo(toCertificatePath(sr.getCertificatePathResult()));
		}
		signatureStatus.setSignaturePlace(toSignerDetails(sr.getSigningCertificate()));
		if (details.contains(VerifyDetailEnum.Timestamps)) {
			// Child results are listed as signature timestamps and parent results as archive
			// timestamps, each converted through toTimeStampStatuses.
			signatureStatus.setSignatureTimeStamps(toTimeStampStatuses(sr.getChildResults()));
			signatureStatus.setSignatureArchiveTimeStamps(toTimeStampStatuses(sr.getParentResults()));
		}
		signatureStatus.addWarnings(sr.getMessages());
		// Runs last and depends on con from the conformance step; a null con means level B is not
		// considered reached.
		signatureStatus.setEidasSignatureType(toEidasSignatureType(sr, con));
		return signatureStatus;
	}

	/**
	 * Only the three AdES formats map. Any other value throws UnsupportedOperationException, and a
	 * null format fails with NullPointerException from the enum switch.
	 */
	private SignatureFormatEnum toSignatureFormat(SignatureFormatInternal signatureFormat) {
		switch (signatureFormat) {
			case CAdES:
				return SignatureFormatEnum.CAdES;
			case XAdES:
				return SignatureFormatEnum.XAdES;
			case PAdES:
				return SignatureFormatEnum.PAdES;
			default:
				throw new UnsupportedOperationException("Not supported SignatureFormatInternal value: " + signatureFormat);
		}
	}

	/**
	 * Null in, null out. The OID is always copied, but the policy content only under PolicyData.
	 */
	private SignaturePolicyInfoV4 toSignaturePolicy(SignaturePolicyResult signaturePolicy) {
		if (signaturePolicy == null) {
			return null;
		}
		SignaturePolicyInfoV4 si = new SignaturePolicyInfoV4();
		si.setOid(signaturePolicy.getPolicy().getOid());
		if (details.contains(VerifyDetailEnum.PolicyData)) {
			si.setContent(signaturePolicy.getPolicy().getContent());
		}
		si.setTrusted(ThreeStateEnum.fromBoolean(signaturePolicy.isTrusted()));
		si.setValid(ThreeStateEnum.fromBoolean(signaturePolicy.isValid()));
		si.setViolatedRules(signaturePolicy.getViolatedRules());
		return si;
	}

	/**
	 * Converts the path entry by entry, keeping the order of getRevInfos. A missing path or a
	 * missing entry list yields null rather than an empty path.
	 */
	private CertificatePathInfoV4 toCertificatePath(CertificatePathValidation certificatePath) throws IOException {
		if (certificatePath == null || certificatePath.getRevInfos() == null) {
			return null;
		}
		final CertificatePathInfoV4 cpi = new CertificatePathInfoV4();
		// once an explicitly trusted certificate is reached, the trust of the following ones is unknown
		boolean explicitTrusted = false;
		// Example: entries leaf, intermediate marked as trust certificate, then root give FALSE,
		// TRUE, UNKNOWN.
		for (CertificateAndRevInfo entity : certificatePath.getRevInfos()) {
			final CertificateInfoV4 ci = new CertificateInfoV4();
			ci.setRevocationSource(toRevocationSource(entity.getRevocationSource()));
			ci.setRevocationDate(entity.getRevocationDate());
			// CRL and OCSP bytes are copied only when the detail flag is set and the data is
			// present.
			if (details.contains(VerifyDetailEnum.Crls) && entity.getCrlHolder() != null && entity.getCrlHolder().getCrlData() != null) {
				ci.setCrl(entity.getCrlHolder().getCrlData());
			}
			if (details.contains(VerifyDetailEnum.Ocsp) && entity.getOcspResponse() != null) {
				ci.setOcsp(entity.getOcspResponse().getResponse2().getEncoded());
			}
			if (entity.isTrustCertificate()) {
				explicitTrusted = true;
				ci.setExplicitlyTrusted(ThreeStateEnum.TRUE);
			} else if (explicitTrusted) {
				ci.setExplicitlyTrusted(ThreeStateEnum.UNKNOWN);
			} else {
				ci.setExplicitlyTrusted(ThreeStateEnum.FALSE);
			}
			ci.setTrustedListOccurence(entity.getTrustedListIdentifier());
			ci.setCertificateStatus(entity.getCertificateStatus());
			// Without a certificate holder the entry keeps only the revocation, trust,
			// trusted-list and status fields.
			if (entity.getCertificateHolder() != null) {
				ci.setCertificateValue(entity.getCertificateHolder().getEncoded("DER"));
				// The subject DN is rendered with BouncyCastle's BCStrictStyle.
				ci.setCertificateSubject(new BCStrictStyle().toString(entity.getCertificateHolder().getSubjectX500()));

				if (entity.getCertificateHolder().getExtensions() != null) {
					HolderExtensions qc = entity.getCertificateHolder().getExtensions();
					// Policy identifiers, QC statement identifiers and QC types are flattened to
					// their OID strings.
					ci.setPolicyIds(qc.getCertificatePolicies().stream().map(x -> x.getPolicyIdentifier().getId()).collect(Collectors.toList()));
					ci.setQcStatements(qc.getQCStatements().stream().map(x -> x.getStatementId().getId()).collect(Collectors.toList()));
					ci.setQcTypes(qc.getQCTypes().stream().map(x -> x.getId()).collect(Collectors.toList()));
				}

				ci.setSignerCertificateMandatary(CertificateTypeChecker.forCertificate(entity.getCertificateHolder()).isSignerCertificateMandatary());
			}
			cpi.getCertificatePath().add(ci);
		}
		// The overall path status is taken from the validation result through
		// VerifyHandler.toStatusEnum, not derived from the entries.
		cpi.setCertificatePathStatus(VerifyHandler.toStatusEnum(certificatePath.getStatus()));
		return cpi;
	}

	/**
	 * Builds one status per timestamp result, in input order. Checked exceptions from path
	 * conversion propagate to the caller.
	 */
	private List<TimeStampStatusV4> toTimeStampStatuses(List<SignatureResult> results) throws Exception {
		final List<TimeStampStatusV4> tss = new LinkedList<>();
		for (SignatureResult res : results) {
			final TimeStampStatusV4 ts = new TimeStampStatusV4();
			ts.setTimestampTime(res.getValidationDate());
			// The validation time is the moment of mapping rather than a stored value, so repeated
			// calls give different times.
			ts.setTimestampValidationTime(new Date());
			ts.setSignatureStatus(res.getStatus());
			// toCertificatePath already returns null for a missing path. The explicit check below
			// guards the trust-certificate lookup.
			ts.setCertificatePathInfo(toCertificatePath(res.getCertificatePathResult()));
			if (res.getCertificatePathResult() != null) {
				final int trustCertificIndex = res.getCertificatePathResult().indexOfTrustCertificate();
				// Qualified is set only when the path has a trust certificate, that is when the
				// index is not -1; otherwise it stays unset. The trusted list manager is asked
				// whether a qualified timestamp service was granted for that certificate at the
				// timestamp's time.
				if (trustCertificIndex != -1) {
					CertificateAndRevInfo certificateAndRevInfo = res.getCertificatePathResult().getRevInfos().get(trustCertificIndex);
					if (certificateAndRevInfo != null) {
						ts.setQualified(ThreeStateEnum.fromBoolean(
								TrustedListManager.getInstance().isQtstGranted(DSSUtils.loadCertificate(certificateAndRevInfo.getCertificateHolder().getEncoded()), res.getValidationDate())));
					}
				}
			}
			// The fixed warning about the SigningCertificate attribute is added after the result's
			// own messages are set.
			ts.setWarnings(res.getMessages());
			if (res.getSigningCertificateType() ==
					SignatureResult.SigningCertificateType.SIGNING_CERTIFICATE) {
				ts.addWarning("Niektorá časová pečiatka používa zastaraný SigningCertificate atribút");
			}
			tss.add(ts);
		}
		return tss;
	}

	/**
	 * A null document list gives null; otherwise there is one entry per document, with the content
	 * included only under DocumentData.
	 */
	private List<SignedDocumentV4> toSignedDocuments(List<SignedDocument> documents) {
		if (documents == null) {
			return null;
		}
		final List<SignedDocumentV4> sds = new LinkedList<>();
		for (SignedDocument d : documents) {
			final SignedDocumentV4 sd = new SignedDocumentV4();
			sd.setName(d.getName());
			sd.setMimeType(d.getMimeType());
			if (details.contains(VerifyDetailEnum.DocumentData)) {
				sd.setData(d.getContent());
			}
			sd.setIdentifier(d.getUri());
			sd.setContentValidation(toContentValidation(d.getSignatureResult()));
			// The schema comes from the validation data and the transformation from the timestamp
			// data. Their content is included only under Xsd and Xslt respectively, while the URI
			// and flags are always set.
			sd.setSchema(toXmlDescriptionItem(d.getValidationData(), details.contains(VerifyDetailEnum.Xsd)));
			sd.setTransformation(toXmlDescriptionItem(d.getTimestampData(), details.contains(VerifyDetailEnum.Xslt)));
			sds.add(sd);
		}
		return sds;
	}

	/**
	 * A null DocumentOptions means no content validation ran: executed is FALSE, and passed,
	 * structure and details stay unset.
	 */
	private DocumentContentValidationInfoV4 toContentValidation(DocumentOptions documentOptions) {
		final DocumentContentValidationInfoV4 information = new DocumentContentValidationInfoV4();
		final boolean unknownDoc = (documentOptions == null);
		information.setExecuted(unknownDoc ? ThreeStateEnum.FALSE : ThreeStateEnum.TRUE);
		if (unknownDoc) {
			return information;
		}
		information.setPassed(ThreeStateEnum.fromBoolean(documentOptions.isPassed()));
		information.setStructureValid(ThreeStateEnum.fromBoolean(documentOptions.isStructureValid()));
		// Arrays.asList wraps the text as a fixed-size list.
		information.setDetails(Arrays.asList(documentOptions.getText()));
		return information;
	}

	/**
	 * Only NONE, CRL and OCSP map; any other value throws UnsupportedOperationException.
	 */
	private RevocationSourceEnum toRevocationSource(CertificateAndRevInfo.RevocationSourceEnum revocationSource) {
		switch (revocationSource) {
			case NONE:
				return RevocationSourceEnum.NONE;
			case CRL:
				return RevocationSourceEnum.CRL;
			case OCSP:
				return RevocationSourceEnum.OCSP;
			default:
				throw new UnsupportedOperationException("Not supported RevocationSourceEnum value: " + revocationSource);
		}
	}

	/**
	 * Null in, null out. The place is built from city, street, postal code and country, in that
	 * argument order.
	 */
	private SignaturePlaceInfo toSignerDetails(SignerDetailsResult sdr) {
		if (sdr == null) {
			return null;
		}
		return new SignaturePlaceInfo(
				sdr.getCity(),
				sdr.getStreetAddress(),
				sdr.getPostalCode(),
				sdr.getCountryName()
		);
	}

	private BasicSignatureInfoV4 toBasicSignature(BasicSignatureResult result) {
		if (result == null) {
			return null;
		}
		final BasicSignatureInfoV4 info = new BasicSignatureInfoV4();
		info.setSignatureValue(result.getSignatureValue());
		info.setSignatureValid(ThreeStateEnum.fromBoolean(result.isSignatureValid()));
		info.setDigestValid(ThreeStateEnum.fromBoolean(result.isDigestValid()));
		info.setDigestAlgorithm(result.getDigestAlgorithm());
		info.setEncryptionAlgorithm(result.getEncryptionAlgorithm());
		return info;
	}

	/**
	 * Out-of-date is judged at call time: it is true when now is after the next update date. For
	 * example, a list due for update yesterday is reported out of date.
	 */
	private TrustedListInfoV4 toTrustedListInfo(TLInfo info) {
		final TrustedListInfoV4 ti = new TrustedListInfoV4();
		ti.setIdentifier(info.getParsingCacheInfo().getTerritory());
		ti.setIsOutOfDate(ThreeStateEnum.fromBoolean(new Date().after(info.getParsingCacheInfo().getNextUpdateDate())));
		ti.setAddress(info.getUrl());
		ti.setNextUpdateOn(info.getParsingCacheInfo().getNextUpdateDate());
		ti.setIssuedOn(info.getParsingCacheInfo().getIssueDate());
		return ti;
	}

	/**
	 * Null in, null out. The URI and the digest, trust and found flags are always copied; the
	 * content only when setContent is true.
	 */
	private XmlDescriptionItemV4 toXmlDescriptionItem(ReferenceContent rc, boolean setContent) {
		if (rc == null) {
			return null;
		}
		final XmlDescriptionItemV4 item = new XmlDescriptionItemV4();
		item.setUri(rc.getUri());
		if (setContent) {
			item.setContent(rc.getContent());
		}
		item.setDigestValid(ThreeStateEnum.fromBoolean(rc.isDigestValid()));
		item.setTrusted(ThreeStateEnum.fromBoolean(rc.isTrusted()));
		item.setFound(ThreeStateEnum.fromBoolean(rc.isFound()));
		return item;
	}

	/**
	 * Gathers distinct non-blank trusted list identifiers from each result's path and from the
	 * paths of its direct child and parent results; deeper levels are not visited. A null report
	 * or result list gives an empty set.
	 */
	private Set<String> collectTrustedListKeys(ValidationReport validationReport) {
		Set<String> tlKeys = new HashSet<>();

		if (validationReport == null || validationReport.getResults() == null)
			return tlKeys;

		for (SignatureResult result : validationReport.getResults()) {
			// Results without a path, or without revocation entries, add no keys, and their child
			// and parent results are skipped too.
			if (result.getCertificatePathResult() == null || result.getCertificatePathResult().getRevInfos() == null)
				continue;

			for (CertificateAndRevInfo candri : result.getCertificatePathResult().getRevInfos()) {
				// Blank identifiers are skipped, and the set drops duplicates, so a territory
				// shared by many certificates is looked up once.
				if (StringUtils.isNotBlank(candri.getTrustedListIdentifier()))
					tlKeys.add(candri.getTrustedListIdentifier());
			}

			if (result.getChildResults() != null) {
				for (SignatureResult childResult : result.getChildResults()) {
					if (childResult.getCertificatePathResult() == null)
						continue;

					for (CertificateAndRevInfo candri : childResult.getCertificatePathResult().getRevInfos()) {
						if (StringUtils.isNotBlank(candri.getTrustedListIdentifier()))
							tlKeys.add(candri.getTrustedListIdentifier());
					}
				}
			}

			if (result.getParentResults() != null) {
				for (SignatureResult childResult : result.getParentResults()) {
					if (childResult.getCertificatePathResult() == null)
						continue;

					for (CertificateAndRevInfo candri : childResult.getCertificatePathResult().getRevInfos()) {
						if (StringUtils.isNotBlank(candri.getTrustedListIdentifier()))
							tlKeys.add(candri.getTrustedListIdentifier());
					}
				}
			}
		}

		return tlKeys;
	}

	/**
	 * The first LOTL entry, when present, comes first. It is followed by one entry per collected
	 * territory that the summary can find; territories without a matching list are skipped.
	 * Territory order follows HashSet iteration and is not fixed.
	 */
	private List<TrustedListInfoV4> toTrustedListInfos(ValidationReport validationReport) {
		final List<TrustedListInfoV4> infos = new LinkedList<>();

		TlSummaryAccessor summaryInfo = TrustedListManager.getInstance().getSummaryInfo();
		if (summaryInfo.getFirstLotlInfo().isPresent()) {
			final TrustedListInfoV4 lotlInfo = toTrustedListInfo((TLInfo) summaryInfo.getFirstLotlInfo().get());
			infos.add(lotlInfo);
		}

		for (String territoryKey : collectTrustedListKeys(validationReport)) {
			java.util.Optional<TLInfo> tlInfo = TrustedListManager.getInstance().getSummaryInfo().findTlByTerritory(territoryKey);
			if (tlInfo.isPresent()) {
				final TrustedListInfoV4 info = toTrustedListInfo(tlInfo.get());
				infos.add(info);
			}
		}
		return infos;
	}

	/**
	 * Uses the first entry of the certificate path; a missing path or first entry yields null. The
	 * flag passed to the checker is true only when conformance was read and reaches at least level
	 * B.
	 */
	private EidasSignatureTypeEnum toEidasSignatureType(SignatureResult signatureResult, EidasConformance con) {
		if (signatureResult.getCertificatePathResult() == null) {
			return null;
		}
		CertificateAndRevInfo certInfo = signatureResult.getCertificatePathResult().getFirstInfo();
		if (certInfo == null) {
			return null;
		}
		return CertificateTypeChecker.forCertificate(certInfo.getCertificateHolder()).getEidasSignatureType(con != null && con.isAtLeast(BaselineConformanceLevelEnum.B));
	}

}
