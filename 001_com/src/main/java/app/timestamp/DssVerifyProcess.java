/*
 * Validates a signed document with the DSS-based SignatureValidator, turns the outcome into a
 * VerifyServiceResultV5 and replies with it, working as a message-driven process that can pause
 * while it waits on other loops. processRequest runs validation, builds the result and the
 * requested reports. When QTSP validation is active, each report also gets a signed copy, and the
 * signer token is asked for one signature at a time, with handling resuming in
 * handleSignatureResponse. It then walks the result's signed documents in verifyNextDocument,
 * sending ISVS XML containers one by one to the XDC verifier and checking the rest locally, before
 * it sends the final response. Fields carry this state between the separate message callbacks.
 */
package app.timestamp;

import com.brisarex.common.VerifyPhases;
import com.brisarex.common.settings.SettingsException;
import com.brisarex.document.DocumentOptions;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import com.brisarex.model.verify.ReferenceContent;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.ThreeStateEnum;
import com.brisarex.dortara.web.verify.DocumentContentValidationInfoV4;
import com.brisarex.dortara.web.verify.VerifyResult;
import com.brisarex.dortara.web.verify.XmlDescriptionItemV4;
import com.brisarex.dortara.web.verify.verifyV5.SignedDocumentV5;
import com.brisarex.dortara.web.verify.verifyV5.ValidationReportInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;
import com.google.common.base.Strings;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.exception.IllegalInputException;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.container.SigningContext;
import app.message.MessageEntity;
import app.message.MessageHandler;
import app.message.ResponseMessage;
import app.message.ResponseProcess;
import app.textreport.AsicReport;
import app.textreport.EtsiReport;
import app.textreport.ReportOutput;
import app.textreport.SignatureTextReport;
import app.textreport.SignedEtsiReport;
import app.textreport.SignedReportOutput;
import app.token.SignDataTokenRequest;
import app.token.SignDataTokenResponse;
import app.validation.SignatureValidator;
import app.validation.ValidationReports;
import app.verify.VerifyServiceResultBuilder;
import digest.DigestInfo2;
import documents.DocumentChecker;
import com.brisarex.dortara.xdc.IsvsXmlContainer;
import settings.ServiceSettingsHelper;
import xades.xdc.XdcVerifyRequest;
import xades.xdc.XdcVerifyResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DssVerifyProcess extends ResponseProcess {

	private static final Logger logger = LogManager.getLogger(DssVerifyProcess.class);

	/**
	 * Used both for the digest sent to the signer token and for configuring the signed report
	 * outputs, so the two always agree.
	 */
	private static final DigestAlgorithm digestAlgorithm = DigestAlgorithm.SHA256;

	/**
	 * Built by validateDocuments or replaced by errorResult; every later step adds to or reads
	 * this object, and the final response carries it.
	 */
	private VerifyServiceResultV5 result = null;
	private Map<MessageType, MessageHandler> messageHandlers = null;
	private SignatureValidationParams verifyInput;
	/**
	 * Documents already sent for XDC verification. verifyNextDocument checks this list so that a
	 * document is sent at most once, even though each response restarts the scan from the first
	 * document.
	 */
	private final List<SignedDocumentV5> signedDocuments = new LinkedList<>();
	/**
	 * The document whose XDC response is awaited; handleContentResponse writes the schema,
	 * transformation and content validation into it.
	 */
	private SignedDocumentV5 currentDocument = null;
	private final DortaRaServiceSettings settings;
	private ValidationReports signatureContext;
	private CertificateToken signingCertificate;
	/**
	 * Unsigned report outputs; they are copied into the result only when no signed outputs are
	 * pending.
	 */
	private final List<ReportOutput> reports = new ArrayList<>();
	/**
	 * Signed outputs still waiting for a signature, handled strictly in list order: a signature is
	 * requested for the first entry, and that entry is removed when the signature arrives.
	 */
	private final List<SignedReportOutput> pendingReports = new ArrayList<>();

	public DssVerifyProcess(MessageEntity messageEntity, long transactionId, DortaRaServiceSettings settings) {
		super(transactionId, messageEntity);
		this.settings = settings;
	}


	@Override
	protected Map<MessageType, MessageHandler> getHandlers() {
		// Built lazily on the first call and then reused; it routes the initial request, the XDC
		// verifier's response and the signer token's response to their handlers.
		if (messageHandlers == null) {
			messageHandlers = new HashMap<>();
			messageHandlers.put(MessageType.verifySignatureDSS_request, MessageHandler.of(message -> processRequest((VerifySignatureDssRequest) message), false));
			messageHandlers.put(MessageType.verifyXdc_response, MessageHandler.of(message -> handleContentResponse((XdcVerifyResponse) message), false));
			messageHandlers.put(MessageType.signDataToken_response, MessageHandler.of(message -> handleSignatureResponse((SignDataTokenResponse) message), false));
		}
		return messageHandlers;
	}

	/**
	 * Wraps a failure into a result that holds only the outcome code and the throwable's toString
	 * text as its description; it includes no documents or reports.
	 */
	private VerifyServiceResultV5 errorResult(VerifyResult result, Throwable error) {
		VerifyServiceResultV5 v = new VerifyServiceResultV5();
		v.setResult(result);
		v.setDescription(error.toString());
		return v;
	}

	@Override
	protected ResponseMessage createResponse() {
		return new VerifySignatureDssResponse(transactionId, getOwner(), result);
	}

	/**
	 * Entry point for a new request: records the sender and transaction, validates, builds the
	 * result and reports, and then either goes straight to the document pass or starts signing the
	 * pending reports. Each stage is timed with a VerifyPhases start/end pair.
	 */
	private MessageProcessExecutionStatus processRequest(VerifySignatureDssRequest request) {
		sender = request.getSender();
		transactionId = request.getTransactionId();
		verifyInput = request.getVerifyInput();
		try {
			long dssStart = VerifyPhases.startPhase("dss");
			signatureContext = SignatureValidator.getInstance().validate(verifyInput.getDocument(), verifyInput.getConstraints(), verifyInput.getDate());
			VerifyPhases.endPhase("dss", dssStart);

			long extractionStart = VerifyPhases.startPhase("extraction");
			// Must run before the report loop below, because that loop adds to
			// result.getValidationReports() and result is created here.
			validateDocuments();
			VerifyPhases.endPhase("extraction", extractionStart);

			long reportStart = VerifyPhases.startPhase("report");
			buildReports();
			// With no signed outputs pending, the plain reports are copied into the result at once
			// and the process moves on to the documents. When outputs are pending, the plain ones
			// are never added on this path, and only the signed copies reach the result, from
			// handleSignatureResponse.
			if (pendingReports.isEmpty()) {
				for (ReportOutput reportOutput : reports) {
					ValidationReportInfoV5 v = new ValidationReportInfoV5();
					v.setReportType(reportOutput.getReportType());
					v.setReportFileName(reportOutput.getFileName());
					v.setReportContentType(reportOutput.getContentType());
					v.setReportBinaries(reportOutput.getContent());
					result.getValidationReports().add(v);
				}
				VerifyPhases.endPhase("report", reportStart);
				return verifyNextDocument();
			}

			// The signing certificate is needed only to compute the data to sign, so it is loaded
			// only on this path. A missing certificate throws SettingsException, which the generic
			// catch turns into a VerifyResult.ERROR reply. Time spent loading it counts toward the
			// "report" phase.
			signingCertificate = loadSigningCertificate(settings);
			VerifyPhases.endPhase("report", reportStart);

			return processPendingReports();
		} catch (UnsupportedOperationException | IllegalInputException e) {
			// Unsupported operations and DSS input errors are reported as an unsupported signature
			// type, and every other failure becomes a plain error; in both cases result is set
			// before respondWithError is called.
			logger.error(e.getMessage(), e);
			result = this.errorResult(VerifyResult.ERROR_SIGNATURE_TYPE_NOT_SUPPORTED, e);
			return respondWithError(MessageCode.PROCESS_EXCEPTION, e);
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
			result = this.errorResult(VerifyResult.ERROR, e);
			return respondWithError(MessageCode.PROCESS_EXCEPTION, e);
		}
	}

	private void buildReports() throws Exception {
		// Adds one output per requested detail, the ETSI report first and then the text report, so
		// the pending signed outputs are signed in that order too. The timestamp source map is
		// built once and shared by both signed outputs.
		Map map = ServiceSettingsHelper.createTimeStampSources(settings);

		if (verifyInput.getVerifyDetails().contains(VerifyDetailEnumV5.ValidationReportEtsi)) {
			EtsiReport etsiReport = EtsiReport.of(signatureContext.etsiReportWrapperSupplier.get());
			reports.add(etsiReport);

			if (ServiceSettingsHelper.isQtspValidationActive(settings)) {
				etsiReport.useSignatureValidator();

				// Policy settings are applied only when the QTSP settings element is present and
				// not nil; the signed output is then built from the report content with the shared
				// timestamp sources.
				if (settings.getSignatureValidationSettings().getQtspValidationSettings() != null && !settings.getSignatureValidationSettings().getQtspValidationSettings().isNil()) {
					etsiReport.applyPolicySettings(settings.getSignatureValidationSettings().getQtspValidationSettings().getValue());
				}

				SignedEtsiReport signedEtsiReport = SignedEtsiReport.of(etsiReport.getContent()).withTspSources(map).withDigestAlgorithm(digestAlgorithm);
				pendingReports.add(signedEtsiReport);
			}
		}
		if (verifyInput.getVerifyDetails().contains(VerifyDetailEnumV5.ValidationReportNbuTxt)) {
			SignatureTextReport textReport = new SignatureTextReport(signatureContext);
			reports.add(textReport);
			if (ServiceSettingsHelper.isQtspValidationActive(settings)) {
				// The text report is signed as an ASiC output built from its content, mirroring
				// the ETSI case above.
				AsicReport asicReport = AsicReport.of(textReport.getContent()).withTspSources(map).withDigestAlgorithm(digestAlgorithm);
				pendingReports.add(asicReport);
			}
		}
	}

	private MessageProcessExecutionStatus processPendingReports() {
		if (pendingReports.isEmpty()) {
			return verifyNextDocument();
		}
		// Requests a signature only for the head of the pending list; the next request is made
		// after its response arrives, so at most one signing request is in flight.
		return requestSignature(pendingReports.get(0).getDataToSign(signingCertificate));
	}

	private MessageProcessExecutionStatus requestSignature(ToBeSigned report) {
		SigningContext signingContext = new SigningContext(ServiceSettingsHelper.getSignerCertificatePath(settings), null);
		// The token receives the raw bytes to sign together with their SHA-256 digest and the
		// algorithm; the signer certificate path from the settings goes into the signing context.
		SignDataTokenRequest request = new SignDataTokenRequest(this.getProcessId(), this.getOwner(), new DigestInfo2(report.getBytes(), DSSUtils.digest(digestAlgorithm, report.getBytes()), digestAlgorithm), signingContext);

		return sendNextMessage(MessageLoopThreadType.SIGNER_TOKEN, request);
	}

	/**
	 * Pairs the incoming signature with the first pending output, which is the one that was
	 * requested, and stores the signed document's bytes as a report in the result. Any failure,
	 * including an empty pending list, is rethrown unchecked rather than turned into an error
	 * reply as the other handlers do.
	 */
	private MessageProcessExecutionStatus handleSignatureResponse(SignDataTokenResponse response) {
		SignatureValue value = response.getSignatureValue();

		try {
			SignedReportOutput sr = pendingReports.remove(0);
			ValidationReportInfoV5 v = new ValidationReportInfoV5();
			v.setReportType(sr.getReportType());
			v.setReportFileName(sr.getFileName());
			v.setReportContentType(sr.getContentType());
			v.setReportBinaries(DSSUtils.toByteArray(sr.signDocument(value)));
			result.getValidationReports().add(v);
			// Once the list is empty the process moves on to the documents; otherwise it requests
			// the next signature.
			if (pendingReports.isEmpty()) {
				return verifyNextDocument();
			}
			return processPendingReports();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Applies an XDC verifier response to currentDocument, copying the schema and transformation
	 * items when present. Content validation is stored only for SK_GOV; for NONE the document is
	 * left without it, and the next scan fills it in through the local branch of
	 * verifyNextDocument.
	 */
	private MessageProcessExecutionStatus handleContentResponse(XdcVerifyResponse response) {
		try {
			if (response.getSchemaItem() != null) {
				currentDocument.setSchema(toXmlDescriptionItem(response.getSchemaItem()));
			}

			if (response.getTransformationItem() != null) {
				currentDocument.setTransformation(toXmlDescriptionItem(response.getTransformationItem()));
			}

			DocumentContentValidationInfoV4 v = new DocumentContentValidationInfoV4();
			// Any algorithm other than NONE or SK_GOV throws here, and the catch below turns that
			// into an ERROR result.
			switch (this.verifyInput.getAlgorithm()) {
				case NONE:
					v.setExecuted(ThreeStateEnum.FALSE);
					break;
				case SK_GOV:
					v.setExecuted(ThreeStateEnum.TRUE);
					v.setPassed(ThreeStateEnum.fromBoolean(response.getXmlValid()));
					v.setStructureValid(ThreeStateEnum.fromBoolean(response.isTrusted()));
					currentDocument.setContentValidation(v);
					break;
				default:
					throw new UnsupportedOperationException("Not supported algorithm: " + this.verifyInput.getAlgorithm());
			}
			return verifyNextDocument();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			result = this.errorResult(VerifyResult.ERROR, e);
			return respondWithError(MessageCode.PROCESS_EXCEPTION, e);
		}
	}

	/**
	 * Scans the result's documents from the start on every call and skips any that already carry
	 * content validation. It sends the first unsent ISVS XML document to the XDC verifier and
	 * returns to wait, and it validates every other document in place. When the loop completes, it
	 * sends the final response with the whole result.
	 */
	private MessageProcessExecutionStatus verifyNextDocument() {
		for (SignedDocumentV5 v : this.result.getSignedDocuments()) {
			if (v.getContentValidation() != null) {
				continue;
			}
			// A document already in signedDocuments, or one without data, takes the local branch;
			// this is how a NONE document that came back from the XDC verifier still gets a
			// content validation entry.
			if (v.getData() != null && !signedDocuments.contains(v) && IsvsXmlContainer.isIsvsXml(v.getData())) {
				currentDocument = v;
				XdcVerifyRequest request = new XdcVerifyRequest(getOwner(), v.getData());
				request.setTransactionId(getProcessId());
				signedDocuments.add(v);
				return sendNextMessage(MessageLoopThreadType.VERIFY_SIGNATURE, request);
			} else {
				DocumentContentValidationInfoV4 contentValidation = new DocumentContentValidationInfoV4();
				switch (this.verifyInput.getAlgorithm()) {
					case NONE:
						contentValidation.setExecuted(ThreeStateEnum.FALSE);
						break;
					case SK_GOV: {
						// For SK_GOV, DocumentChecker judges the document by its name, MIME type
						// and data; its text is kept as a single detail only when it is non-empty.
						DocumentOptions options = DocumentChecker.checkDocument(v.getName(), v.getMimeType(), v.getData());
						contentValidation.setExecuted(ThreeStateEnum.TRUE);
						contentValidation.setPassed(ThreeStateEnum.fromBoolean(options.isPassed()));
						contentValidation.setStructureValid(ThreeStateEnum.fromBoolean(options.isStructureValid()));
						if (!Strings.isNullOrEmpty(options.getText())) {
							contentValidation.setDetails(Arrays.asList(options.getText()));
						}
						break;
					}
					default:
						throw new UnsupportedOperationException("Not supported algorithm: " + this.verifyInput.getAlgorithm());
				}
				v.setContentValidation(contentValidation);
			}
		}
		return sendResponse(new VerifySignatureDssResponse(transactionId, getOwner(), result));
	}

	private CertificateToken loadSigningCertificate(DortaRaServiceSettings settings) throws Exception {
		// Parses the configured signer certificate bytes as one X.509 certificate; null bytes mean
		// no certificate is configured and raise SettingsException.
		byte[] certificateBytes = ServiceSettingsHelper.getSignerCertificate(settings);
		if (certificateBytes == null) {
			throw new SettingsException("There is no configured signing certificate");
		}

		CertificateFactory instance = CertificateFactory.getInstance("X.509");
		ByteArrayInputStream stream = new ByteArrayInputStream(certificateBytes);
		return new CertificateToken((X509Certificate) instance.generateCertificate(stream));
	}

	private void validateDocuments() {
		// Replaces result entirely and reads signatureContext, so it must run after validation and
		// before anything is added to the result.
		result = new VerifyServiceResultBuilder(verifyInput.getDocument(), signatureContext, verifyInput.getVerifyDetails()).build();
	}

	private XmlDescriptionItemV4 toXmlDescriptionItem(ReferenceContent item) {
		// Turns each nullable Boolean flag of the reference into a ThreeStateEnum and copies the
		// content and URI unchanged.
		XmlDescriptionItemV4 v = new XmlDescriptionItemV4();
		v.setContent(item.getContent());
		v.setDigestValid(ThreeStateEnum.fromBoolean(item.isDigestValid()));
		v.setFound(ThreeStateEnum.fromBoolean(item.isFound()));
		v.setTrusted(ThreeStateEnum.fromBoolean(item.isTrusted()));
		v.setUri(item.getUri());
		return v;
	}
}
