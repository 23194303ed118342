/*
 * Detects the format of a signed input, hands it to the matching component verifier, and returns
 * that component's ValidationReport together with the detected container type. A new request is
 * routed first by its resolved MIME type and then, if that fails, by trying every parser in a
 * fixed order; inputs with a detached signature or the external flag go instead to a generic
 * verify request. After the component answers, ISVS containers among the report's documents are
 * sent one by one to the XDC verifier. finish then runs the SK_GOV content checks, validates the
 * report and enqueues the response, and runMsg dispatches every incoming message while the report,
 * algorithm and current document live in fields between calls.
 */
package app.timestamp;

import com.brisarex.crypto.signcontainers.xades.validator.XadesEtsiValidator;
import com.brisarex.crypto.signcontainers.xades.validator.XadesSkValidator;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.DortaRaServiceSettings;
import com.brisarex.document.DocumentOptions;
import com.brisarex.model.document.DocumentContentValidationAlgorithmEnum;
import com.brisarex.model.document.SignedDocument;
import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.dortara.qsigncommons.Mimetypes;
import com.brisarex.dortara.web.common.ContainerType;

import app.container.ContainerParser;
import app.message.Message;
import app.message.MessageEntity;
import asice.SignatureContainer;
import app.asic.AsicArchive;
import pades.AsicSContainer;
import zep.CmsContainer;
import documents.DocumentChecker;
import verify.asice.AsiceVerifyRequest;
import verify.asice.AsiceVerifyResponse;
import verify.asics.AsicsVerifyRequest;
import verify.asics.AsicsVerifyResponse;
import verify.generic.VerifySignatureRequest;
import verify.pades.PadesVerifyRequest;
import verify.pades.PadesVerifyResponse;
import verify.zep.ZepVerifyRequest;
import verify.zep.ZepVerifyResponse;
import xades.signature.VerifySignatureXadesRequest;
import xades.signature.VerifySignatureXadesResponse;
import xades.xdc.XdcVerifyRequest;
import xades.xdc.XdcVerifyResponse;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerifySignatureProcess extends Dialogs {
	private static final Logger logger = LogManager.getLogger(VerifySignatureProcess.class);
	/**
	 * Stays Implicit unless a start method sets it, so inputs forwarded as a generic request are
	 * reported as Implicit.
	 */
	private ContainerType containerType = ContainerType.Implicit;

	/**
	 * Taken from the request in runMsg. The content checks switch on it, and any value other than
	 * NONE or SK_GOV throws UnsupportedOperationException.
	 */
	private DocumentContentValidationAlgorithmEnum algorithm;
	/**
	 * ISVS documents already sent to the XDC verifier, so that each one is sent at most once.
	 */
	private final List<SignedDocument> documentList = new LinkedList<>();
	private SignedDocument currentDocument = null;
	private final DortaRaServiceSettings settings;

	public VerifySignatureProcess(MessageEntity messageEntity, long transactionId, DortaRaServiceSettings settings) {
		super(transactionId, messageEntity);
		this.settings = settings;
	}

	/**
	 * Runs the content checks before validateResults so that the per-document results they set are
	 * already in place, then enqueues the response with the given code and ends the process. It is
	 * also called for failed component responses, with their code.
	 */
	public MessageProcessExecutionStatus finish(MessageCode code) {
		checkDocumentContent();
		report.validateResults();
		VerifySignatureResponse response = new VerifySignatureResponse(transactionId, getOwner(), report, containerType);
		response.setCode(code);
		messageLoop.enqueue(response);
		return MessageProcessExecutionStatus.FINAL_RUN;
	}

	// vrati true ak bol format dokumentu determinovaný a overovací proces spustený
	public boolean verifyByMimetype(PlaceFormatter request) {
		// The MIME type is normalized by Mimetypes.resolveMimetype before matching. A null or
		// unlisted type returns false without parsing, which leaves runMsg to try every parser.
		String mimeType = request.getMimeType();
		if (mimeType == null)
			return false;
		switch (Mimetypes.resolveMimetype(mimeType)) {
		case "application/pdf": {
			// A parse that returns null gives false, and runMsg then retries with
			// verifyByAnyValidator, which parses the content again.
			AsicSContainer container = ContainerParser.parsePades(request.getContent());
			boolean found = container != null;
			if (found)
				startPadesVerification(container, request);
			return found;
		}
		case "application/vnd.etsi.asic-e+zip": {
			SignatureContainer container = ContainerParser.parseAsice(request.getMimeType(), request.getContent());
			boolean found = container != null;
			if (found)
				startAsiceVerification(container, request);
			return found;
		}
		case "application/vnd.etsi.asic-s+zip": {
			AsicArchive container = ContainerParser.parseAsics(request.getMimeType(), request.getContent());
			boolean found = container != null;
			if (found)
				startAsicsVerification(container, request);
			return found;
		}
		case "application/zepx":
		case "application/x-xades_zep":
		case "application/x-xades_zep_data_signatures":
		case "application/xml": {
			// XML-based types try the SK XAdES parser first and fall back to the ETSI one only if
			// the SK parser returns null.
			XadesSkValidator validator = ContainerParser.parseXadesSk(request.getContent());
			if (validator != null) {
				startXadesSkVerification(validator, request);
				return true;
			}
			XadesEtsiValidator etsiValidator = ContainerParser.parseXadesEtsi(request.getContent());
			boolean found = etsiValidator != null;
			if (found)
				startXadesEtsiVerification(etsiValidator, request);
			return found;
		}
		case "application/zep":
		case "application/x-zipzepf": {
			CmsContainer container = ContainerParser.parseZep(request.getContent());
			boolean found = container != null;
			if (found) {
				// Only the first signature's external data is checked; a ZEP container that has
				// signatures but no external data at index 0 is rejected, and runMsg turns the
				// exception into an unsupported-signature-type reply.
				if (container.getCount() > 0 && container.getExternalData(0) == null)
					throw new UnsupportedOperationException("Externý podpis ZEP neobsahuje externé dáta na overenie.");
				startZepVerification(container, request);
			}
			return found;
		}
		default:
			return false;
		}
	}

	// vrati true ak bol parser daneho typu dokumentu najdeny a overovací proces
	// spustený
	private boolean verifyByAnyValidator(PlaceFormatter request) {
		// Tries the parsers in the fixed order PAdES, ASiC-E, ASiC-S, ZEP, SK XAdES, ETSI XAdES
		// and starts the first one that accepts the content. For example, content that both the
		// ZEP and an XAdES parser accept goes to ZEP verification.
		AsicSContainer container = ContainerParser.parsePades(request.getContent());
		if (container != null) {
			startPadesVerification(container, request);
			return true;
		}

		SignatureContainer asiceContainer = ContainerParser.parseAsice(request.getMimeType(), request.getContent());
		if (asiceContainer != null) {
			startAsiceVerification(asiceContainer, request);
			return true;
		}

		AsicArchive asicsContainer = ContainerParser.parseAsics(request.getMimeType(), request.getContent());
		if (asicsContainer != null) {
			startAsicsVerification(asicsContainer, request);
			return true;
		}

		CmsContainer zepContainer = ContainerParser.parseZep(request.getContent());
		if (zepContainer != null) {
			if (zepContainer.getCount() > 0 && zepContainer.getExternalData(0) == null)
				throw new UnsupportedOperationException("Externý podpis ZEP neobsahuje externé dáta na overenie.");
			startZepVerification(zepContainer, request);
			return true;
		}

		XadesSkValidator validator = ContainerParser.parseXadesSk(request.getContent());
		if (validator != null) {
			startXadesSkVerification(validator, request);
			return true;
		} else {
			XadesEtsiValidator etsiValidator = ContainerParser.parseXadesEtsi(request.getContent());
			if (etsiValidator != null) {
				startXadesEtsiVerification(etsiValidator, request);
				return true;
			}
		}
		return false;
	}

	/**
	 * Dispatches by message type: the initial request starts a verification, component responses
	 * and the XDC response continue it, and any other type throws. An
	 * UnsupportedOperationException ends the process with an unsupported-signature-type report,
	 * while any other throwable ends it with no report; both replies carry PROCESS_EXCEPTION and
	 * the exception text.
	 */
	@Override
	protected MessageProcessExecutionStatus runMsg(Message message) {
		try {
			switch (message.getMessageType()) {
			case verifySignature_request: {
				PlaceFormatter request = (PlaceFormatter) message;
				messageLoop = request.getSender();
				transactionId = request.getTransactionId();
				algorithm = request.getAlgorithm();
				// 1. ak je vstup v nejakom zname formate, spusti pro pres zname spracovanie
				// zname: podla mime, ak je mime prazdny tak podla vysledku parsingu
				if (((request.getSignature() == null) && !request.isExternal())) {
					if (verifyByMimetype(request))
						break;
					if (verifyByAnyValidator(request))
						break;
					// Neither detection route matched, so the process ends normally with code OK
					// and an unsupported-type report rather than with an exception.
					report = new ValidationReport(ValidationReport.ResultType.UNSUPPORTED_SIGNATURE_TYPE);
					report.setDescription("Nepodporovaný typ dokumentu. Nebol rozpoznaný pre žiadny validátor.");
					finish(MessageCode.OK);
					return MessageProcessExecutionStatus.FINAL_RUN;
				}
				// Forwarded with all of the request's options; containerType stays Implicit on
				// this path.
				VerifySignatureRequest verifyRequest = new VerifySignatureRequest(getOwner(), request.getContent(),
						request.getSignature(), request.getVerifyDetails(), request.getDate(), request.getPolicy(),
						request.isExternal(), request.getChecks(), request.getOptions());
				verifyRequest.setTransactionId(getProcessId());
				sendNextMessage(verifyRequest);
				break;
			}
			case verifySignaturePdf_response:
				return handleComponentResponse((PadesVerifyResponse) message);
			case verifySignatureZep_response:
				return handleComponentResponse((ZepVerifyResponse) message);
			case verifySignatureASiCs_response:
				return handleComponentResponse((AsicsVerifyResponse) message);
			case verifySignatureASiCe_response:
				return handleComponentResponse((AsiceVerifyResponse) message);
			case verifySignatureXades_response:
				return handleComponentResponse((VerifySignatureXadesResponse) message);
			case verifyXdc_response:
				return handleContentResponse((XdcVerifyResponse) message);
			default:
				throw new UnsupportedOperationException("VerifySignatureProcess not supported operation. " + message.toString());
			}
			// Reached after a verification request was sent, so the process stays open to await
			// the component's response.
			return MessageProcessExecutionStatus.IN_PROCESS;

		} catch (UnsupportedOperationException e) {
			logger.error(e.getMessage(), e);
			report = new ValidationReport(ValidationReport.ResultType.UNSUPPORTED_SIGNATURE_TYPE);
			report.setDescription(e.toString());
			VerifySignatureResponse response = new VerifySignatureResponse(transactionId, getOwner(), report, containerType);
			response.setCode(MessageCode.PROCESS_EXCEPTION);
			response.setErrorMessage(e.toString());
			messageLoop.enqueue(response);
			return MessageProcessExecutionStatus.FINAL_RUN;
		} catch (Throwable x) {
			logger.error(x.getMessage(), x);
			VerifySignatureResponse response = new VerifySignatureResponse(transactionId, getOwner(), null, containerType);
			response.setCode(MessageCode.PROCESS_EXCEPTION);
			response.setErrorMessage(x.toString());
			messageLoop.enqueue(response);
			return MessageProcessExecutionStatus.FINAL_RUN;
		}
	}

	/**
	 * Adopts the component's report as the process report. On a non-OK code, a missing report is
	 * replaced by a COMPONENT_PROCESS_ERROR report that describes the message, and the process
	 * ends with the component's code. On OK, the process continues with the ISVS documents.
	 */
	private MessageProcessExecutionStatus handleComponentResponse(ValidationReportMessage message) {
		this.report = message.getReport();
		if (message.getCode() != MessageCode.OK) {
			if (report == null) {
				String errorMessage = message.getErrorMessage();
				report = new ValidationReport(ValidationReport.ResultType.COMPONENT_PROCESS_ERROR);
				report.setDescription(message.toString() + " " + message.getCode() + " " + message.getErrorMessage() + "\r\n" + errorMessage);
			}
			return finish(message.getCode());
		}

		return verifyNextDocument();
	}

	/**
	 * Stores the XDC schema item as the current document's validation data and the transformation
	 * item as its timestamp data, which checkDocumentContent later inspects. For SK_GOV with
	 * documents present, the document result is set from the XML-validity and trust flags, each
	 * null treated as false, and the error text is kept only for a non-OK response code.
	 */
	private MessageProcessExecutionStatus handleContentResponse(XdcVerifyResponse response) {
		currentDocument.setValidationData(response.getSchemaItem());
		currentDocument.setTimestampData(response.getTransformationItem());
		switch (algorithm) {
		case NONE:
			break;
		case SK_GOV: {
			if (report.getDocuments() != null) {
				String errorMessage = null;
				if (response.getCode() != MessageCode.OK)
					errorMessage = response.getErrorMessage() != null ? response.getErrorMessage() : null;
				currentDocument.setSignatureResult(new DocumentOptions(
						response.getXmlValid() == null ? false : response.getXmlValid(),
						response.isTrusted() == null ? false : response.isTrusted(), errorMessage));
			}
			break;
		}
		default:
			throw new UnsupportedOperationException();
		}

		return verifyNextDocument();
	}

	/**
	 * For SK_GOV, gives each document without a result one from DocumentChecker. If both
	 * validation and timestamp data are present, it then combines their digest, trust and found
	 * flags, and passed becomes the document's own validity AND result. A null or false digest or
	 * trust flag clears result; a false one also sets an error text, and each later check
	 * overwrites the earlier text.
	 */
	private void checkDocumentContent() throws UnsupportedOperationException {
		switch (algorithm) {
		case NONE:
			break;
		case SK_GOV: {
			if (report.getDocuments() != null) {
				for (SignedDocument document : report.getDocuments()) {
					if (document.getSignatureResult() == null)
						document.setSignatureResult(DocumentChecker.checkSignedDocument(document));
					if (document.getValidationData() == null || document.getTimestampData() == null)
						continue;
					String error = null;
					boolean result = true;
					if (document.getValidationData().isDigestValid() == null)
						result = false;
					else if (!document.getValidationData().isDigestValid()) {
						result = false;
						error = "Invalid schema digest";
					}

					if (document.getValidationData().isTrusted() == null)
						result = false;
					else if (!document.getValidationData().isTrusted()) {
						result = false;
						error = "Schema not trusted";
					}

					if (document.getTimestampData().isDigestValid() == null)
						result = false;
					else if (!document.getTimestampData().isDigestValid()) {
						result = false;
						error = "Invalid transformation digest";
					}

					if (document.getTimestampData().isTrusted() == null)
						result = false;
					else if (!document.getTimestampData().isTrusted()) {
						result = false;
						error = "Transformation not trusted";
					}

					// The found checks run last, so they override earlier text but never clear
					// result. Example: an invalid schema digest plus an untrusted transformation
					// leaves result false and the text "Transformation not trusted"; if the
					// transformation is also not found, the text becomes "Unable to find
					// transformation".
					if (document.getValidationData().isFound() == null || !document.getValidationData().isFound())
						error = "Unable to find schema";

					if (document.getTimestampData().isFound() == null
							|| !document.getTimestampData().isFound())
						error = "Unable to find transformation";

					if (error != null)
						document.getSignatureResult().appendText(error);
					document.getSignatureResult().setPassed(document.getSignatureResult().isValid() && result);
				}
			}
			break;
		}
		default:
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Each start method builds the request for its component, tags it with this process id,
	 * records the container type reported in the final response, and sends it.
	 */
	private void startZepVerification(CmsContainer container, PlaceFormatter request) {
		ZepVerifyRequest verifyRequest = new ZepVerifyRequest(getOwner(), container, request.getVerifyDetails(),
				request.getDate(), request.getPolicy(), request.getChecks(), request.getOptions());
		verifyRequest.setTransactionId(this.getProcessId());
		containerType = ContainerType.ZEP_SK;
		sendNextMessage(verifyRequest);
	}

	private void startXadesEtsiVerification(XadesEtsiValidator validator, PlaceFormatter request) {
		VerifySignatureXadesRequest verifyRequest = new VerifySignatureXadesRequest(getOwner(), validator,
				request.getVerifyDetails(), request.getDate(), request.getPolicy(), request.getChecks(), request.getOptions());
		verifyRequest.setTransactionId(this.getProcessId());
		containerType = ContainerType.XAdES_ETSI;
		sendNextMessage(verifyRequest);
	}

	private void startXadesSkVerification(XadesSkValidator validator, PlaceFormatter request) {
		VerifySignatureXadesRequest verifyRequest = new VerifySignatureXadesRequest(getOwner(), validator,
				request.getVerifyDetails(), request.getDate(), request.getPolicy(), request.getChecks(), request.getOptions());
		verifyRequest.setTransactionId(this.getProcessId());
		containerType = ContainerType.XAdES_SK;
		sendNextMessage(verifyRequest);
	}

	private void startAsicsVerification(AsicArchive container, PlaceFormatter request) {
		AsicsVerifyRequest verifyRequest = new AsicsVerifyRequest(getOwner(), container, request.getVerifyDetails(),
				request.getDate(), request.getPolicy(), request.getChecks(), request.getOptions());
		verifyRequest.setTransactionId(this.getProcessId());
		containerType = ContainerType.ASiCs;
		sendNextMessage(verifyRequest);
	}

	private void startAsiceVerification(SignatureContainer container, PlaceFormatter request) {
		AsiceVerifyRequest verifyRequest = new AsiceVerifyRequest(getOwner(), container, request.getVerifyDetails(),
				request.getDate(), request.getPolicy(), request.getChecks(), request.getOptions());
		verifyRequest.setTransactionId(this.getProcessId());
		containerType = ContainerType.ASiCe;
		sendNextMessage(verifyRequest);
	}

	private void startPadesVerification(AsicSContainer container, PlaceFormatter request) {
		PadesVerifyRequest verifyRequest = new PadesVerifyRequest(getOwner(), container, request.getMimeType(),
				request.getVerifyDetails(), request.getPolicy(), request.getDate(), request.getChecks(), request.getOptions());
		verifyRequest.setTransactionId(this.getProcessId());
		containerType = ContainerType.PAdES;
		sendNextMessage(verifyRequest);
	}

	private MessageProcessExecutionStatus verifyNextDocument() {
		// Sends the first ISVS container among the report's documents that has not been sent yet
		// and waits for its answer. Once none remain, or the report has no documents, finish ends
		// the process with OK; each XDC response leads back here, so the documents are handled one
		// at a time.
		if (report.getDocuments() != null)
			for (SignedDocument document : report.getDocuments())
				if (!this.documentList.contains(document) && document.isIsvsContainer()) {
					currentDocument = document;
					XdcVerifyRequest request = new XdcVerifyRequest(getOwner(), document.getContent());
					request.setTransactionId(getProcessId());
					documentList.add(document);
					return sendNextMessage(request);
				}
		return finish(MessageCode.OK);
	}
}
