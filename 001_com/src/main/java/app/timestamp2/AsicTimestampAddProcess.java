/*
 * Adds signature timestamps to an ASiC-E container, one signature per message round.
 * handleAsicRequest stores the incoming container and parameters. continueOrFinish then either
 * sends a CAdES or XAdES timestamp request for the next signature or, when done, replies with the
 * serialized container. handleSignatureResponse folds each CMS or XAdES response back into the
 * container, advances signatureIndex and calls continueOrFinish again. The fields are state shared
 * across rounds, so the request message must set them before any response arrives.
 */
package app.timestamp2;

import com.brisarex.crypto.exceptions.UnableToInsertTimestampException;
import com.brisarex.crypto.signcontainers.asic.AsicContainerException;
import com.brisarex.crypto.signcontainers.asic.AsicSignatureInfo;
import com.brisarex.crypto.signcontainers.xades.validator.XadesValidationResult;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import app.container.ContainerParser;
import app.message.MessageEntity;
import app.message.MessageHandler;
import app.message.ResponseMessage;
import app.message.ResponseProcess;
import asice.CmsSignatureContainer;
import asice.SignatureContainer;
import asice.XadesSignatureContainer;
import app.ui.Services;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AsicTimestampAddProcess extends ResponseProcess {
	private static final Logger logger = LogManager.getLogger(AsicTimestampAddProcess.class);
	private SignatureContainer signContainer = null;
	private TokenTimeStampServerInfo requestContext = null;
	/**
	 * Counts the timestamps already inserted, and is therefore both the index of the next unnamed
	 * signature and the value compared with the signature count to stop.
	 */
	private int signatureIndex = 0;
	private String signatureName = null;
	private String fileName;
	/**
	 * Name as spelled in the container, captured by findSignatureBytes; because the lookup ignores
	 * case, signatureName may differ in case, so insertion uses this copy.
	 */
	private String matchedSignatureName = null;

	private Map<MessageType, MessageHandler> messageHandlers = null;

	@Override
	protected Map<MessageType, MessageHandler> getHandlers() {
		// Built on the first call and reused afterwards; only the ASiC-E request and the CMS and
		// XAdES timestamp responses are mapped here.
		if (messageHandlers == null) {
			messageHandlers = new HashMap<>();
			messageHandlers.put(MessageType.addSignatureTSASiCe_request,
					MessageHandler.of(m -> handleAsicRequest((AsicTimestampAddRequest) m)));
			messageHandlers.put(MessageType.addSignatureTSCMS_response,
					MessageHandler.of(m -> handleSignatureResponse((TsResponseBase) m)));
			messageHandlers.put(MessageType.addSignTSXades_response,
					MessageHandler.of(m -> handleSignatureResponse((TsResponseBase) m)));
		}

		return messageHandlers;

	}

	public AsicTimestampAddProcess(MessageEntity owner, long processId) {
		super(processId, owner);
	}

	private MessageProcessExecutionStatus handleAsicRequest(AsicTimestampAddRequest msg) {
		signContainer = (SignatureContainer) msg.getContainer();
		requestContext = msg.getRequestContext();
		signatureName = msg.getSignatureName();
		fileName = msg.getFileName();
		try {
			// A null or empty signature list is rejected before continueOrFinish calls size() on
			// it or indexes into it.
			checkSignaturesPresent();
		} catch (UnableToInsertTimestampException e) {
			return super.respondWithError(MessageCode.UNSUPPORTED_SIGNATURE_TYPE, e);
		}
		return continueOrFinish();
	}

	private MessageProcessExecutionStatus continueOrFinish() {
		try {
			// Finish when every signature has a timestamp or, with a name given, after the single
			// matching one. Example: three signatures and no name send requests for indexes 0, 1
			// and 2; the third response raises signatureIndex to 3, which equals size() and ends
			// the loop.
			if (signContainer.getSignatures().size() == signatureIndex
					|| (!StringUtils.isEmpty(signatureName) && signatureIndex == 1)) {
				return finishWithContainer(signContainer.toByteArray());
			} else {
				sendNextTimestamp();
			}
		} catch (UnableToInsertTimestampException e) {
			return super.respondWithError(MessageCode.UNSUPPORTED_SIGNATURE_TYPE, e);
		} catch (AsicContainerException e) {
			return super.respondWithError(MessageCode.PROCESS_EXCEPTION, e);
		}
		// Returning IN_PROCESS keeps the process waiting for the timestamp response just sent.
		return MessageProcessExecutionStatus.IN_PROCESS;
	}

	private void sendNextTimestamp() throws UnableToInsertTimestampException {
		// Null means no signature matched the requested name, and the error text is formatted with
		// that name.
		byte[] sigBytes = findSignatureBytes();
		if (sigBytes == null)
			throw new UnableToInsertTimestampException(
					String.format(app.security.strings.SecurityStringBundles.errors.errorNoSignatureFound(), this.signatureName));
		// The request type follows the container class rather than each signature, so every
		// signature in one container takes the same path; the XAdES branch parses the bytes first
		// because its request takes a parsed result.
		if (signContainer instanceof CmsSignatureContainer) {
			sendNextMessage(new CmsTimestampRequest(getOwner(), fileName, sigBytes, requestContext, signatureName));
		} else if (signContainer instanceof XadesSignatureContainer) {
			XadesValidationResult xadesSig = ContainerParser.parseXades(sigBytes);
			sendNextMessage(new AddSignatureTsaXadesRequest(getOwner(), fileName, xadesSig, requestContext, signatureName));
		} else {
			// This unchecked exception is not among those caught in continueOrFinish, so it
			// propagates out of it.
			throw new UnsupportedOperationException(
					signContainer.getClass() + " is not supported type for add timestamp");
		}
	}

	private byte[] findSignatureBytes() {
		// With no name, the signature at signatureIndex is used. With a name, the first
		// case-insensitive match is returned whatever signatureIndex is, and null if none matches.
		if (StringUtils.isEmpty(signatureName)) {
			return signContainer.getSignatures().get(signatureIndex).getSignatureBytes();
		} else {
			for (AsicSignatureInfo sigInfo : signContainer.getSignatures()) {
				if (signatureName.equalsIgnoreCase(sigInfo.getName())) {
					matchedSignatureName = sigInfo.getName();
					return sigInfo.getSignatureBytes();
				}
			}
		}
		return null;
	}

	private void checkSignaturesPresent() throws UnableToInsertTimestampException {
		if (signContainer.getSignatures() == null || signContainer.getSignatures().isEmpty())
			throw new UnableToInsertTimestampException(
					app.bundles.StringBundles.commonStrings.noSignatures());
	}

	private MessageProcessExecutionStatus handleSignatureResponse(TsResponseBase msg) {
		byte[] responseBytes = msg.getResponseBytes();

		try {
			// The same name-or-index choice as in findSignatureBytes decides where the token goes,
			// so insertion targets the signature the request was built from.
			if (!StringUtils.isEmpty(signatureName)) {
				signContainer.addTimestamp(matchedSignatureName, responseBytes);
			} else {
				signContainer.addTimestamp(signatureIndex, responseBytes);
			}
			// Advanced only after a successful insert; on failure the handleException result is
			// returned instead of continuing.
			signatureIndex++;
		} catch (Exception e) {
			return super.handleException(e);
		}

		return continueOrFinish();
	}

	private MessageProcessExecutionStatus finishWithContainer(byte[] resultContainer) {
		// Wraps the serialized container in an addSignatureTSASiCe_response addressed with
		// transactionId.
		return super.sendResponse(new AsicTimestampAddResponse(transactionId, getOwner(), resultContainer));
	}

	@Override
	protected ResponseMessage createResponse() {
		return new AsicTimestampAddResponse(transactionId, getOwner(), null);
	}
}
