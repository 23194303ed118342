/*
 * Validates document-signing requests and turns them into dispatched sign messages, blocking until
 * the signing process returns a SignResponse. sign checks the certificate source, the attachments
 * and each file, then builds a DigestSignRequest. signViaService resolves the certificate path,
 * assembles the message with defaults and dispatches it. signWithLevel instead extends an already
 * signed document to a requested signature level through a DSS signer proxy. Validation failures
 * come back as SignResponse values with an error result, not as exceptions.
 */
package app.forms;

import com.brisarex.msgfw.qsignentity.DortaraInterface.MessageDispatcher;
import com.brisarex.msgfw.qsignentity.DortaraInterface.SignDocumentMessageBuilder;
import com.brisarex.msgfw.qsignentity.DortaraInterface.SignDocumentProcess;
import com.brisarex.dortara.dss.signing.DssSignerProxy;
import com.brisarex.dortara.web.CreateCertificatePathForSigningResult;
import com.brisarex.dortara.web.DigestSignRequestBuilder;
import com.brisarex.dortara.web.SigningRequests.DigestSignRequest;
import com.brisarex.dortara.web.SigningRequests.SignRequest;
import com.brisarex.dortara.web.SigningRequests.SignatureLevelRequest;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.ContainerType;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResponseBuilder;
import com.brisarex.dortara.web.sign.SignResult;
import com.brisarex.crypto.dss.DssTypeConverter;
import app.container.SigningContext;
import convert.DocumentConverter;
import app.signer.InitResult;
import app.signer.SignatureService;
import settings.ServiceSettingsStore;
import com.google.common.base.Optional;

import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.spi.DSSUtils;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignService {

	private static final Logger logger = LogManager.getLogger(SignService.class);

	private static SignService instance = null;

	public static SignService getInstance() {
		if (instance == null)
			instance = new SignService();

		return instance;
	}

	private SignService() {
	}

	public SignResponse sign(SignRequest signRequest) {
		// Renaming happens first and changes the request's attachments in place, so the new names
		// stay even if a later check rejects the request.
		if (signRequest.signatureType == SignatureType.XADES_ETSI && isConvertNames(signRequest))
			convertNames(signRequest.files);

		// extraData supplies the certificate bytes directly and label names the certificate by
		// alias, so only one of them may be set. When neither is set, the certificate stays null
		// and the path finder decides whether signing can proceed.
		if (signRequest.extraData != null && signRequest.label != null) {
			return new SignResponse(SignResult.ERROR_INVALID_PARAMETERS,
					"Cannot be set both signerCertificate and signerCertificateAlias together.");
		}

		byte[] signerCertificate;

		if (signRequest.extraData != null) {
			signerCertificate = signRequest.extraData;
		} else if (signRequest.label != null) {
			signerCertificate = CertificatePathFinder.getInstance().findCertificateByAlias(signRequest.label);
			if (signerCertificate == null) {
				return new SignResponse(SignResult.ERROR_INVALID_PARAMETERS,
						"Cannot find certificate by alias: " + signRequest.label);
			}
		} else {
			signerCertificate = null;
		}

		// Attachments from dataFileArray are refused for an XAdES ETSI signature in an XAdES ETSI
		// container. Otherwise null entries are skipped, and each non-null entry needs data and a
		// non-empty name.
		if (signRequest.dataFileArray != null && signRequest.dataFileArray.length > 0) {
			if (signRequest.signatureType == SignatureType.XADES_ETSI
					&& signRequest.containerType == ContainerType.XAdES_ETSI) {
				return new SignResponse(SignResult.ERROR_SIGNATURE_TYPE_NOT_SUPPORTED,
						"Attachments are not supported for xades etsi.");
			}

			for (Attachment attachment : signRequest.dataFileArray) {
				if (attachment != null) {
					if (attachment.getData() == null) {
						return new SignResponse(SignResult.ERROR_INVALID_PARAMETERS, "Attachment data cannot be null.");
					}
					if (StringUtils.isEmpty(attachment.getName())) {
						return new SignResponse(SignResult.ERROR_INVALID_PARAMETERS,
								"Attachment name cannot be empty.");
					}
				}
			}
		}

		// Each main file is checked in turn, and the first non-OK response is returned unchanged.
		for (Attachment dataFile : signRequest.files) {
			SignResponse m = checkSignInput(signRequest.signatureType, dataFile.getData(), dataFile.getName());

			if (!SignResult.OK.equals(m.getResult())) {
				return m;
			}
		}

		DigestSignRequest request = DigestSignRequestBuilder.create().setContent(signerCertificate)
				.setConfig(signRequest.config).setDataFiles(signRequest.files).setSignature(signRequest.content)
				.setSignatureType(signRequest.signatureType).setContainerType(signRequest.containerType)
				.setFlag(signRequest.checkRevocation).setOptions(signRequest.options)
				.setCommitment(signRequest.commitment).setTokenLogin(signRequest.tokenLogin)
				.setDataFileArray(signRequest.dataFileArray).setDate(signRequest.signingTime)
				.setSettings(signRequest.settings).build();
		return signViaService(request);
	}

	/**
	 * Name conversion is keyed on verifyChain, which carries the XDCF preference (SignRequestBuilder).
	 */
	private static boolean isConvertNames(SignRequest signRequest) {
		return signRequest.verifyChain;
	}

	private void convertNames(List<Attachment> files) {
		for (Attachment dataFile : files) {
			convertName(dataFile);
		}
	}

	// Renames ".xml" in the file name to ".xdcf"
	private void convertName(Attachment dataFromRequest) {
		// String.replace swaps every occurrence, not only the extension: report.xml becomes
		// report.xdcf, and a.xml.xml becomes a.xdcf.xdcf.
		dataFromRequest.setName(dataFromRequest.getName().replace(".xml", ".xdcf"));
	}

	public SignResponse signWithLevel(SignatureLevelRequest signatureLevelRequest) {
		DssSignerProxy signerProxy = com.brisarex.crypto.dss.DocumentConverter.createFileSigner(signatureLevelRequest);
		try {
			// The data file is converted to a DSS document and extended to signatureLevel. The
			// request id is the data file's name on both success and failure, and any exception
			// becomes an ERROR response carrying its message.
			DSSDocument document1 = signerProxy.extendDocument2(
					DssTypeConverter.toDssDocument(signatureLevelRequest.dataFile),
					signatureLevelRequest.signatureLevel);
			return SignResponseBuilder.create().withRequestId(signatureLevelRequest.dataFile.getName())
					.withResult(SignResult.OK).withSignedDocument(DSSUtils.toByteArray(document1)).build();
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
			return SignResponseBuilder.create().withRequestId(signatureLevelRequest.dataFile.getName())
					.withResult(SignResult.ERROR).withMessage(e1.getMessage()).build();
		}
	}

	private SignResponse signViaService(DigestSignRequest signRequest) {
		CreateCertificatePathForSigningResult certificatePathResult = CertificatePathFinder.getInstance()
				.findCertificatePathForSigning(signRequest.content);
		// Any path result other than OK or NO_PATH_REQUIRED stops here, with the result type and
		// the finder's message joined by a space as the error text.
		if (certificatePathResult.getResultType() != CreateCertificatePathForSigningResult.ResultTypeEnum.OK
				&& certificatePathResult.getResultType() != CreateCertificatePathForSigningResult.ResultTypeEnum.NO_PATH_REQUIRED) {
			return new SignResponse(SignResult.ERROR,
					certificatePathResult.getResultType() + " " + certificatePathResult.getMessage());
		}

		var process = new SignDocumentProcess(null);
		var message = new SignDocumentMessageBuilder().setOwner(process)
				.setDocuments(DocumentConverter.toModelDocuments(signRequest.dataFiles)).setData(signRequest.signature)
				.setSignatureType(signRequest.signatureType).setContainerType(signRequest.containerType)
				.setEnabled(signRequest.flag).setOptions(signRequest.options)
				.setValidationData(DocumentConverter.toVerifyModel(signRequest.config))
				.setCommitment(signRequest.commitment)
				.setSignerInfo(new SigningContext(certificatePathResult.getCertificatePath(), signRequest.tokenLogin))
				.setSigningTime(Optional.fromNullable(signRequest.date).or(new Date()))
				.setSettings(ServiceSettingsStore.getInstance().getSettings().getSignatureCreationSettings())
				.setDocumentArray(DocumentConverter.toModelDocuments(signRequest.dataFileArray))
				.setContext(signRequest.settings)
				.build();
		MessageDispatcher.getInstance().dispatch(message);
		process.waitForMsgProcessNotification();
		SignResponse response = (SignResponse) process.getResult();
		// When the process leaves the request id unset, the first data file's name fills it, so
		// this path relies on dataFiles having at least one entry.
		if (response.getRequestId() == null) {
			response.setRequestId(signRequest.dataFiles.get(0).getName());
		}
		return response;

	}

	private SignResponse checkSignInput(SignatureType signatureType, byte[] dataForSign, String fileName) {
		// The service start call runs once for each file checked, before any input check, and a
		// failed start returns SERVICE_IS_NOT_INIT with its error.
		InitResult initResult = SignatureService.start();

		if (!initResult.getOk()) {
			return new SignResponse(SignResult.SERVICE_IS_NOT_INIT, initResult.getError());
		}

		if (dataForSign == null) {
			return new SignResponse(SignResult.ERROR_INVALID_PARAMETERS, "document for sign is null");
		}
		if (StringUtils.isEmpty(fileName)) {
			return new SignResponse(SignResult.ERROR_INVALID_PARAMETERS, "File name can not be empty");
		}
		// A name ending in .zep, matched case-insensitively, is allowed only with
		// CMS_INTERNAL_SIGN or CMS_MULTI_ZEP; for example, INVOICE.ZEP with XADES_ETSI is
		// rejected.
		if (signatureType != SignatureType.CMS_INTERNAL_SIGN && fileName.toLowerCase().endsWith(".zep")
				&& signatureType != SignatureType.CMS_MULTI_ZEP) {
			return new SignResponse(SignResult.ERROR_INVALID_PARAMETERS,
					"zep should be sign as " + SignatureType.CMS_MULTI_ZEP);
		}

		return new SignResponse(SignResult.OK, "");
	}

}
