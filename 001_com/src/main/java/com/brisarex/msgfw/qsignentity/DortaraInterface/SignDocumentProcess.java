/*
 * Runs one document-signing exchange as a message-loop process. An incoming
 * signDocument_qseRequest or createContainer_qseRequest is checked and turned into a CMS, XAdES,
 * PAdES, ASiCe or ASiCs request, which sendNextMessage passes to the SIGN_DOCUMENT thread; the
 * reply arrives as one of six registered response types. getHandlers routes each type to
 * handleSignDocument, handleCreateContainer or handleResponse. The request handlers store the file
 * name, documents and settings in fields that handleResponse later reads to name the output, so a
 * request must be handled before its reply. Invalid input in handleSignDocument ends the process
 * at once through finishProcess; replies end it through msgProcessNotification and FINAL_RUN.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import com.brisarex.common.settings.SettingsException;
import com.brisarex.crypto.signcontainers.xades.XadesSignatureBuilder;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.msgfw.qsignentity.signDocument.cms.CmsSignRequest;
import com.brisarex.msgfw.qsignentity.signDocument.cms.CmsSignResponse;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;

import app.message.MessageEntity;
import app.message.MessageHandler;
import app.message.ResponseMessage;
import app.message.ResultHandlerProcess;
import app.signing.PdfSignRequest;
import app.signing.PdfSignRequestBuilder;
import app.signing.PdfSignResponse;
import app.signing2.SignDocumentAsicsRequestBuilder;
import app.signing2.SignedResponse;
import app.ui.Services;
import app.xades.XadesSignRequest;
import app.xades.XadesSignResponse;
import signing2.SignDocumentDssResponse;
import landatia.AsiceSignRequest;
import landatia.AsiceSignRequestBuilder;
import landatia.SignResultMessage;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignDocumentProcess extends ResultHandlerProcess {

	private static final Logger logger = LogManager.getLogger(SignDocumentProcess.class);

	/**
	 * Name of the first document; handleResponse reads it for the request id and the
	 * invalid-format text, so a request handler must have set it first.
	 */
	private String fileName;

	private byte[] documentData;

	private List<DocumentInfo> documents;

	private SignatureType signatureType;

	/**
	 * Kept for getSignatureExtension, which is evaluated only when an OK XML reply arrives.
	 */
	private SignatureCreationSettings settings;

	/**
	 * Built on the first call to getHandlers and reused for the life of the process.
	 */
	private Map<MessageType, MessageHandler> messageHandlers = null;

	public SignDocumentProcess(MessageEntity messageEntity) {
		super(messageEntity);

	}

	/**
	 * Reuses an existing result object when there is one and only overwrites its code with ERROR,
	 * so a message already on it stays; the casts assume result holds a SignResponse.
	 */
	protected SignResponse createErrorResponse() {
		if (this.result == null) {
			result = new SignResponse();
		}
		((SignResponse) this.result).setResult(SignResult.ERROR);
		return (SignResponse) this.result;
	}

	@Override
	protected Map<MessageType, MessageHandler> getHandlers() {
		if (messageHandlers == null) {
			messageHandlers = new HashMap<>();
			// Six response types share handleResponse, which tells them apart by getMessageType; a
			// type missing from this map has no handler in this process.
			messageHandlers.put(MessageType.createContainer_qseRequest, MessageHandler.of((e) -> handleCreateContainer((BinaryContentQseRequest) e)));
			messageHandlers.put(MessageType.signDocument_qseRequest, MessageHandler.of((e) -> handleSignDocument((SignDocumentMessage) e)));
			messageHandlers.put(MessageType.signDocumentXml_response, MessageHandler.of((e) -> handleResponse((ResponseMessage) e)));
			messageHandlers.put(MessageType.signDocumentPdf_response, MessageHandler.of((e) -> handleResponse((ResponseMessage) e)));
			messageHandlers.put(MessageType.signDocumentCmsMime_response, MessageHandler.of((e) -> handleResponse((ResponseMessage) e)));
			messageHandlers.put(MessageType.signDocumentAsice_response, MessageHandler.of((e) -> handleResponse((ResponseMessage) e)));
			messageHandlers.put(MessageType.signDocumentAsics_response, MessageHandler.of((e) -> handleResponse((ResponseMessage) e)));
			messageHandlers.put(MessageType.signDocumentDss_response, MessageHandler.of((e) -> handleResponse((ResponseMessage) e)));

		}
		return messageHandlers;
	}

	/**
	 * Chooses the downstream request from the container type alone; the request's signature type
	 * is not consulted. An empty documents list fails at get(0) with IndexOutOfBoundsException,
	 * and a null container type makes the switch throw NullPointerException; neither becomes a
	 * SignResponse.
	 */
	private MessageProcessExecutionStatus handleCreateContainer(BinaryContentQseRequest request) {
		documents = request.getDocuments();
		settings = request.getSettings();
		DocumentInfo docInfo = request.getDocuments().get(0);
		fileName = documents.get(0).getName();

		switch (request.getContainerType()) {
			case Implicit:
			case ZEP_SK_INTERNAL:
			case ZEP_SK:
			case ASiCs:
				// Unsupported containers throw an unchecked exception instead of finishing with an
				// error result as handleSignDocument does.
				throw new UnsupportedOperationException("Container is not supported yet. Container: " + request.getContainerType());
			case PAdES:
				// pades
				PdfSignRequest pdfRequest = PdfSignRequestBuilder.create().setMessageLoopThread(getOwner())
						.setDocument(new DocumentInfo(docInfo.getName(), docInfo.getContent()))
						.setSignature(request.getContent()).setContent(request.getData()).setContentOnly(request.isEnabled())
						.setSignatureLevel(request.getOptions()).setSigningProfile(request.getContext())
						.setVerifyInfo(request.getValidationData()).setCommitment(request.getCommitment())
						.setAuthentication(request.getSignerInfo()).setRequestId(request.getLabel())
						.setSigningTime(request.getSigningTime()).setSettings(request.getSettings()).build();

				// PAdES signs only the first document, rebuilt from its name and content; other
				// list entries are not passed on.
				return sendNextMessage(MessageLoopThreadType.SIGN_DOCUMENT, pdfRequest);
			case ASiCe:
				// ASiCe
				AsiceSignRequest asiceRequest = AsiceSignRequestBuilder.create().setProcess(getOwner()).setDocuments(documents)
						.setSignatureValue(request.getContent()).setData(request.getData()).setDetached(request.isEnabled())
						.setOptions(request.getOptions()).setVerifyResult(request.getValidationData())
						.setDocumentArray(request.getDocumentArray()).setSignatureType(SignatureType.XADES_ETSI)
						.setCommitment(request.getCommitment()).setCertificateProvider(request.getSignerInfo())
						.setName(request.getLabel()).setSigningTime(request.getSigningTime())
						.setSettings(request.getSettings()).build();

				// ASiCe gets the whole documents list and is always given the XADES_ETSI signature
				// type here.
				return sendNextMessage(MessageLoopThreadType.SIGN_DOCUMENT, asiceRequest);
			// detached is true only when settings exist and isUseEN319Xxx returns Boolean.TRUE;
			// the null check on that Boolean avoids an unboxing NullPointerException. Null
			// settings or a null flag give false, a true flag gives true.
			case XAdES_ETSI:
				// xades
				boolean detached = request.getSettings() != null
						? (request.getSettings().isUseEN319Xxx() != null && request.getSettings().isUseEN319Xxx())
						: false;
				XadesSignatureBuilder xadesBuilder = new XadesSignatureBuilder().addDocuments(documents)
						.setPolicy(request.getData()).setVerification(request.getValidationData())
						.setCommitment(request.getCommitment()).setRole(request.getLabel())
						.setSigningTime(request.getSigningTime()).setDetached(detached);
				XadesSignRequest xadesRequest = new XadesSignRequest(getOwner()).setSignature(request.getContent())
						.setContentOnly(request.isEnabled(), request.getOptions())
						.setAuthentication(request.getSignerInfo()).setXadesSettings(xadesBuilder);

				return sendNextMessage(MessageLoopThreadType.SIGN_DOCUMENT, xadesRequest);
			case XAdES_SK:
				throw new UnsupportedOperationException("XAdES SK format is obsolete already. Creation is not supported: " + request.getContainerType());
			default:
				throw new UnsupportedOperationException("Container is not supported yet. Container: " + request.getContainerType());
		}
	}

	/**
	 * Stores the request's documents, settings, file name and signature type for handleResponse,
	 * validates them, then picks the downstream request by signature type and, for CMS and XAdES,
	 * by container type. get(0) runs before any validation, so an empty document list throws
	 * rather than producing an error result.
	 */
	private MessageProcessExecutionStatus handleSignDocument(SignDocumentMessage request) {
		documents = request.getDocuments();
		settings = request.getSettings();
		fileName = documents.get(0).getName();
		signatureType = request.getSignatureType();

		// auto-infer internal signing format.
		if (signatureType == null) {
			// Inference runs on the raw file name before the name check below, so it may receive a
			// null or empty name; if it gives null, the signature-type check rejects the request.
			signatureType = SignatureType.inferSignatureType(fileName);
		}

		documentData = request.getDocuments().get(0).getContent();
		// Checks run in this order: name (skipped for CMS_INTERNAL_SIGN), content, type. A
		// document with an empty name and empty content is therefore reported as "FileName is
		// null", and each failure ends with ERROR_INVALID_PARAMETERS.
		if (/* Internal SignatureType.CMS_INTERNAL_SIGN signature does not use fileName */ signatureType != SignatureType.CMS_INTERNAL_SIGN) {

			if (fileName == null || fileName.length() == 0) {
				result = new SignResponse();
				((SignResponse) result).setMessage("FileName is null");
				((SignResponse) result).setResult(SignResult.ERROR_INVALID_PARAMETERS);
				return finishProcess();
			}
		}

		if (documentData == null || documentData.length == 0) {
			result = new SignResponse();
			((SignResponse) result).setMessage("document is null");
			((SignResponse) result).setResult(SignResult.ERROR_INVALID_PARAMETERS);
			return finishProcess();
		}

		if (signatureType == null) {
			result = new SignResponse();
			((SignResponse) result).setMessage("type signature is null");
			((SignResponse) result).setResult(SignResult.ERROR_INVALID_PARAMETERS);
			return finishProcess();
		}

		// Every inner branch of the CMS and XAdES groups returns, which keeps them from falling
		// through into the next outer case; a new inner case without a return would run the
		// following case's code.
		switch (signatureType) {
			case CMS_MULTI_ZEP:
			case CMS_INTERNAL_SIGN:
			case CMS_PLAIN_TEXT_UTF8:
			case CMS_IMAGE_PNG:
			case CMS_IMAGE_TIFF:
			case CMS_PDF:
			case CMS_ODF:
			case CMS_TEXT_RTF:

				// A null container type makes this switch throw NullPointerException rather than
				// reach the default error.
				switch (request.getContainerType()) {
					case ZEP_SK:
					case ZEP_SK_INTERNAL:
					case Implicit:
						// ZEP_SK, ZEP_SK_INTERNAL and Implicit sign only the first document under
						// fileName, while ASiCe and ASiCs below receive the whole documents list.
						CmsSignRequest cmsSignRequest = new CmsSignRequest(getOwner(),
								new DocumentInfo(fileName, documentData),
								null, request.getData(), request.isEnabled(), request.getOptions(), signatureType,
								request.getDocumentArray(), request.getValidationData(), request.getCommitment(),
								request.getSignerInfo(), request.getSettings());
						return sendNextMessage(MessageLoopThreadType.SIGN_DOCUMENT, cmsSignRequest);

					case ASiCe:
						AsiceSignRequestBuilder asiceRequestBuilder = AsiceSignRequestBuilder.create().setProcess(getOwner()).setDocuments(documents)
								.setData(request.getData()).setDetached(request.isEnabled()).setOptions(request.getOptions())
								.setVerifyResult(request.getValidationData()).setDocumentArray(request.getDocumentArray())
								.setSignatureType(signatureType)
								.setCommitment(request.getCommitment())
								.setCertificateProvider(request.getSignerInfo())
								.setSettings(request.getSettings())
								.setSigningTime(request.getSigningTime());

						return sendNextMessage(MessageLoopThreadType.SIGN_DOCUMENT, asiceRequestBuilder.build());
					case ASiCs:
						SignDocumentAsicsRequestBuilder asicsRequestBuilder = SignDocumentAsicsRequestBuilder.create().withContext(getOwner())
								.withDocuments(documents)
								.withContent(request.getData()).withFlag(request.isEnabled()).withCommitment(request.getOptions())
								.withVerifyResult(request.getValidationData()).withDocumentArray(request.getDocumentArray())
								.withSignatureType(signatureType)
								.withCommitmentEnum(request.getCommitment())
								.withSettingsRef(request.getSignerInfo())
								.withSettings(request.getSettings())
								.withDate(request.getSigningTime());

						return sendNextMessage(MessageLoopThreadType.SIGN_DOCUMENT, asicsRequestBuilder.build());

					// Any other container, such as PAdES or XAdES_ETSI, is rejected with
					// ERROR_SIGNATURE_TYPE_NOT_SUPPORTED.
					default:
						result = new SignResponse();
						((SignResponse) result).setMessage("not supported signature type");
						((SignResponse) result).setResult(SignResult.ERROR_SIGNATURE_TYPE_NOT_SUPPORTED);
						return finishProcess();

				}

			case XADES_ETSI:

				// XAdES accepts ZEP_SK and Implicit but not ZEP_SK_INTERNAL, which falls to the
				// default rejection.
				switch (request.getContainerType()) {
					case ZEP_SK:
					case Implicit:
						// Same detached rule as in handleCreateContainer: only settings whose
						// isUseEN319Xxx is true make the signature detached.
						XadesSignatureBuilder xadesBuilder = new XadesSignatureBuilder().addDocuments(documents)
								.setPolicy(request.getData()).setVerification(request.getValidationData())
								.setCommitment(request.getCommitment()).setRole(request.getLabel())
								.setSigningTime(request.getSigningTime())
								.setDetached(request.getSettings() != null
										? (request.getSettings().isUseEN319Xxx() != null && request.getSettings().isUseEN319Xxx())
										: false);
						XadesSignRequest xadesRequest = new XadesSignRequest(getOwner())
								.setContentOnly(request.isEnabled(), request.getOptions())
								.setAuthentication(request.getSignerInfo())
								.setXadesSettings(xadesBuilder);
						return sendNextMessage(MessageLoopThreadType.SIGN_DOCUMENT, xadesRequest);

					case ASiCe:
						AsiceSignRequestBuilder asiceRequestBuilder = AsiceSignRequestBuilder.create().setProcess(getOwner()).setDocuments(documents)
								.setData(request.getData()).setDetached(request.isEnabled()).setOptions(request.getOptions())
								.setVerifyResult(request.getValidationData()).setDocumentArray(request.getDocumentArray())
								.setSignatureType(signatureType)
								.setCommitment(request.getCommitment()).setCertificateProvider(request.getSignerInfo())
								.setSettings(request.getSettings())
								.setSigningTime(request.getSigningTime());
						return sendNextMessage(MessageLoopThreadType.SIGN_DOCUMENT, asiceRequestBuilder.build());

					case ASiCs:
						SignDocumentAsicsRequestBuilder asicsRequestBuilder = SignDocumentAsicsRequestBuilder.create().withContext(getOwner())
								.withDocuments(documents)
								.withContent(request.getData()).withFlag(request.isEnabled()).withCommitment(request.getOptions())
								.withVerifyResult(request.getValidationData()).withDocumentArray(request.getDocumentArray())
								.withSignatureType(signatureType)
								.withCommitmentEnum(request.getCommitment())
								.withSettingsRef(request.getSignerInfo())
								.withSettings(request.getSettings())
								.withDate(request.getSigningTime());
						return sendNextMessage(MessageLoopThreadType.SIGN_DOCUMENT, asicsRequestBuilder.build());

					default:
						result = new SignResponse();
						((SignResponse) result).setMessage("not supported signature type");
						((SignResponse) result).setResult(SignResult.ERROR_SIGNATURE_TYPE_NOT_SUPPORTED);
						return finishProcess();

				}

			case XADES_SK:
				result = new SignResponse();
				((SignResponse) result).setMessage("XAdES SK format is obsolete already. Creation is not supported: " + signatureType);
				((SignResponse) result).setResult(SignResult.ERROR_SIGNATURE_TYPE_NOT_SUPPORTED);
				return finishProcess();

			case PADES:
				// PAdES ignores the container type and signs only the first document with its
				// content; the message's signature context is passed through as is.
				PdfSignRequest pdfSignRequest = new PdfSignRequest(getOwner(),
						new DocumentInfo(request.getDocuments().get(0).getName(), documentData), null,
						request.getData(), request.isEnabled(), request.getOptions(), request.getSignatureContext(),
						request.getValidationData(), request.getCommitment(), request.getSignerInfo(), request.getLabel(),
						request.getSigningTime(), request.getSettings(), request.getContext());
				return sendNextMessage(MessageLoopThreadType.SIGN_DOCUMENT, pdfSignRequest);

			default:
				result = new SignResponse();
				((SignResponse) result).setMessage("not supported signature type");
				((SignResponse) result).setResult(SignResult.ERROR_SIGNATURE_TYPE_NOT_SUPPORTED);
				return finishProcess();
		}

	}

	/**
	 * Turns a reply into the final result. On OK the reply type decides which payload becomes
	 * result; on any other code a new SignResponse pairs the mapped SignResult with the reply's
	 * error message. In both cases msgProcessNotification runs and FINAL_RUN ends the process.
	 */
	private MessageProcessExecutionStatus handleResponse(ResponseMessage response) {
		switch (response.getCode()) {
			case OK:
				switch (response.getMessageType()) {
					case signDocumentXml_response:
						result = ((XadesSignResponse) response).getSignature();
						// Names XML output after the input: a name already ending in .zepx or
						// .xzep (case-sensitive, so .ZEPX does not match) is kept, otherwise its
						// extension is replaced by getSignatureExtension, e.g. zepx when none is
						// configured. A SettingsException from that call is not caught and escapes
						// before msgProcessNotification.
						if (fileName.endsWith(".zepx") || fileName.endsWith(".xzep")) {
							((SignResponse) result).setRequestId(fileName);
						} else {
							((SignResponse) result).setRequestId(QFileNames.changeExtension(fileName, getSignatureExtension()));
						}

						break;
					case signDocumentPdf_response:
						result = ((PdfSignResponse) response).getSignature();
						// the DSS signer (ASiC, PAdES) also answers here and has named its container
						if (((SignResponse) result).getRequestId() == null)
							((SignResponse) result).setRequestId(fileName);
						break;
					// CMS, ASiCs, ASiCe and DSS replies keep whatever request id the downstream
					// result carries; only XML replies, and PDF replies still without one, get fileName set here.
					case signDocumentCmsMime_response:
						result = ((CmsSignResponse) response).getSignature();
						break;
					case signDocumentAsics_response:
						result = ((SignedResponse) response).getSignature();
						break;
					case signDocumentAsice_response:
						result = ((SignResultMessage) response).getResult();
						break;
					case signDocumentDss_response:
						result = ((SignDocumentDssResponse) response).getResult();
						break;
					default:
						// An OK reply of any other type throws instead of producing a result, and
						// the notification below is skipped.
						throw new RuntimeException("Message type: " + response.getMessageType().name() + " is not supported.");
				}
				break;
			case UNABLE_TO_DOWNLOAD_DATA:
				result = new SignResponse(SignResult.ERROR_UNABLE_DOWNLOAD_TS, response.getErrorMessage());
				break;
			case INVALID_DOCUMENT_FORMAT:
				// Ignores the reply's error message and formats the localized cannot-sign text
				// with fileName instead.
				result = new SignResponse(SignResult.ERROR_INVALID_DOCUMENT_FORMAT,
						MessageFormat.format(app.security.strings.SecurityStringBundles.documentProcessing.cannotSignFileDetail(), fileName));
				break;
			case INVALID_PIN:
				result = new SignResponse(SignResult.ERROR_INVALID_PIN, response.getErrorMessage());
				break;
			case INVALID_CERTIFICATE:
				result = new SignResponse(SignResult.ERROR_INVALID_CERTIFICATE, response.getErrorMessage());
				break;
			case PIN_LOCKED:
				result = new SignResponse(SignResult.ERROR_PIN_LOCKED, response.getErrorMessage());
				break;
			case UNABLE_TO_FIND_SIGNING_CERTIFICATE:
				result = new SignResponse(SignResult.ERROR_UNABLE_TO_FIND_SIGNING_CERTIFICATE, response.getErrorMessage());
				break;
			case UNABLE_TO_FIND_PRIVATE_KEY:
				result = new SignResponse(SignResult.ERROR_UNABLE_TO_FIND_PRIVATE_KEY, response.getErrorMessage());
				break;
			case UNABLE_TO_FIND_SLOT:
				result = new SignResponse(SignResult.ERROR_UNABLE_TO_FIND_SLOT, response.getErrorMessage());
				break;
			case DEVICE_DRIVER_ERROR:
				result = new SignResponse(SignResult.ERROR_DEVICE_DRIVER_ERROR, response.getErrorMessage());
				break;
			case PROCESS_CANCELED:
				result = new SignResponse(SignResult.ERROR_PROCESS_CANCELED, response.getErrorMessage());
				break;
			case PROCESS_EXCEPTION:
				result = new SignResponse(SignResult.ERROR, response.getErrorMessage());
				break;
			case UNABLE_TO_FIND_XSLT_OR_XSD:
				result = new SignResponse(SignResult.ERROR_UNABLE_TO_FIND_XSLT_OR_XSD, response.getErrorMessage());
				break;
			case CANNOT_CREATE_SIGNATURE:
				// A failure to create the signature is reported as ERROR_INVALID_PARAMETERS, not
				// as a result of its own.
				result = new SignResponse(SignResult.ERROR_INVALID_PARAMETERS, response.getErrorMessage());
				break;
			case UNSUPPORTED_SIGNATURE_TYPE:
				result = new SignResponse(SignResult.ERROR_SIGNATURE_TYPE_NOT_SUPPORTED, response.getErrorMessage());
				break;
			case DATABASE_PROBLEM:
				result = new SignResponse(SignResult.ERROR_DATABASE, response.getErrorMessage());
				break;
			case UNABLE_TO_FIND_SIGNATURE_POLICY:
				result = new SignResponse(SignResult.ERROR_UNABLE_TO_FIND_SIGNATURE_POLICY, response.getErrorMessage());
				break;
			case QMOBILE_ERROR:
				result = new SignResponse(SignResult.ERROR_QMOBILE, response.getErrorMessage());
				break;
			// Codes without a case of their own get the generic ERROR together with the reply's
			// message, the same as PROCESS_EXCEPTION.
			default:
				result = new SignResponse(SignResult.ERROR, response.getErrorMessage());
		}

		msgProcessNotification();
		return MessageProcessExecutionStatus.FINAL_RUN;
	}

	/**
	 * Picks the XAdES output extension: a configured value is lower-cased and must be zepx or
	 * xzep, so XZEP yields xzep while p7s throws SettingsException; null settings or an empty
	 * value give zepx. handleResponse neither catches nor declares it, so SettingsException must
	 * be unchecked.
	 */
	private String getSignatureExtension() throws SettingsException {
		if (settings != null && !StringUtils.isEmpty(settings.getXadesSkExtension())) {
			String signExtension = settings.getXadesSkExtension().toLowerCase();
			if ("zepx".equals(signExtension) || "xzep".equals(signExtension)) {
				return signExtension;
			} else {
				throw new SettingsException("Not supported extension for XAdES signature. " + signExtension);
			}
		} else {
			return "zepx";
		}
	}

    /**
     * Delegates to createErrorResponse, so the object returned here is an ERROR SignResponse,
     * reusing any result already present.
     */
    @Override
    protected Object createResult() {
        return createErrorResponse();
    }

}
