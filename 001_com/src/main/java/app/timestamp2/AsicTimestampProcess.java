/*
 * Timestamps the signatures of an ASiC-S container through a chain of messages. runMsg first takes
 * the addSignatureTSASiCs_request, records the sender and the container, and either returns the
 * container at once or sends a timestamp request chosen by the signature's own type. Each CMS or
 * XAdES response is stored by storeTimestamp, which advances signatureIndex, and the same
 * finish-or-continue test runs again. Each exit path shown replies to the original sender through
 * sendResult or sendError, using requestId as the reply's process id.
 */
package app.timestamp2;

import com.brisarex.crypto.signcontainers.asic.AsicContainer;
import com.brisarex.crypto.signcontainers.asic.AsicSignatureInfo;
import com.brisarex.crypto.signcontainers.xades.validator.XadesValidationResult;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import app.container.ContainerParser;
import app.message.Message;
import app.message.MessageEntity;
import app.message.MessageLoopThread;
import app.message.MessageProcess;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AsicTimestampProcess extends MessageProcess {
	private static final Logger logger = LogManager.getLogger(AsicTimestampProcess.class);
	/**
	 * Sender of the original request; every reply, success or error, is enqueued directly on it.
	 */
	private MessageLoopThread responder = null;
	/**
	 * Process id taken from the original request and put on every reply.
	 */
	private long requestId = 0;
	/**
	 * Set only by sendSignedContainer, just before sendResult reads it.
	 */
	private byte[] signedData = null;
	private AsicContainer container;
	private TokenTimeStampServerInfo requestContext = null;
	/**
	 * Number of timestamps stored so far, which is also the index of the next unnamed signature.
	 */
	private int signatureIndex = 0;
	private String signatureName = null;
	private String fileName;

	public AsicTimestampProcess(MessageEntity owner, long processId) {
		super(processId, owner);
	}

	public void sendResult() {
		AsicSignatureTimestampResponse msg = new AsicSignatureTimestampResponse(requestId, this.getOwner(), signedData);

		this.responder.enqueue(msg);
	}

	public void sendError(MessageCode error, String errorText) {
		// A failed reply carries no container bytes, only the code and the text.
		AsicSignatureTimestampResponse msg = new AsicSignatureTimestampResponse(requestId, this.getOwner(), null);
		msg.setCode(error);
		msg.setErrorMessage(errorText);

		this.responder.enqueue(msg);
	}

	private void sendSignedContainer() throws IOException, Exception {
		this.signedData = container.toByteArray();
		this.sendResult();
	}

	private void sendNextTimestamp() throws Exception {
		AsicSignatureInfo sigInfo;
		// Without a name the signature at signatureIndex is taken. With one, findSignature must
		// return a match, or the thrown exception is turned into PROCESS_EXCEPTION by runMsg.
		if (StringUtils.isEmpty(signatureName)) {
			sigInfo = container.getSignatures().get(signatureIndex);
		} else {
			sigInfo = container.findSignature(signatureName);
			if (sigInfo == null) {
				throw new Exception("Cannot find signature with name: " + signatureName);
			}
		}

		TsRequestBase msg;
		// The request type follows each signature's own type, so a container mixing CAdES and
		// XAdES signatures gets the matching request for each.
		switch (sigInfo.getSignatureType()) {
			case CAdES:
				msg = new CmsTimestampRequest(this.getOwner(), fileName, sigInfo.getSignatureBytes(), requestContext, signatureName);
				break;
			case XAdES:
				XadesValidationResult xadesSig = ContainerParser.parseXades(sigInfo.getSignatureBytes());
				// The XAdES request gets the signature's name where the CAdES one gets fileName.
				msg = new AddSignatureTsaXadesRequest(this.getOwner(), sigInfo.getName(), xadesSig , requestContext, signatureName);

				break;
			default:
				throw new UnsupportedOperationException("Could not add timestamp to " + sigInfo.getName() + " type: " + sigInfo.getSignatureType());
		}
		// The outgoing request carries this process's id, while the replies to the requester carry
		// requestId.
		msg.setProcessId(getProcessId());
		this.sendNextMessage(msg);
	}

	private void storeTimestamp(byte[] data) throws Exception {
		// Insertion uses the same name-or-index choice as sendNextTimestamp, so the token lands on
		// the signature it was requested for.
		if (StringUtils.isEmpty(signatureName)) {
			container.addTimestamp(signatureIndex, data);
		} else {
			container.addTimestamp(signatureName, data);
		}
		signatureIndex++;
	}

	@Override
	protected MessageProcessExecutionStatus runMsg(Message msg) {
		try {
			switch (msg.getMessageType()) {
				case addSignatureTSASiCs_request:
					AsicSignatureTimestampRequest tReq = (AsicSignatureTimestampRequest) msg;

					this.responder = tReq.getSender();
					this.requestId = tReq.getProcessId();
					this.container = tReq.getContainer();
					this.requestContext = tReq.getRequestContext();
					this.signatureName = tReq.getSignatureName();
					this.fileName = tReq.getFileName();

					try {
						// A container whose signature list is empty is returned unchanged, since
						// size() equals the starting index 0; with a name only one round is made,
						// without one a round per signature.
						if (container.getSignatures().size() == signatureIndex
								|| (!StringUtils.isEmpty(signatureName) && signatureIndex == 1)) {
							sendSignedContainer();
							return MessageProcessExecutionStatus.FINAL_RUN;
						} else
							this.sendNextTimestamp();
					} catch (Throwable e) {
						logger.error(e.getMessage(), e);
						this.sendError(MessageCode.PROCESS_EXCEPTION, e.toString());
						return MessageProcessExecutionStatus.FINAL_RUN;
					}

					break;
				case addSignatureTSCMS_response:
				case addSignTSXades_response:

					TsResponseBase tResp = (TsResponseBase) msg;
					// A failed timestamp response is passed on with its own code and text instead
					// of PROCESS_EXCEPTION.
					if (tResp.getCode() != MessageCode.OK) {
						this.sendError(tResp.getCode(), tResp.getErrorMessage());
						return MessageProcessExecutionStatus.FINAL_RUN;
					}

					try {
						this.storeTimestamp(tResp.getResponseBytes());

						// The same test as on the request: for two signatures and no name, the
						// second response brings signatureIndex to 2 and the container is sent.
						if (container.getSignatures().size() == signatureIndex
								|| (!StringUtils.isEmpty(signatureName) && signatureIndex == 1)) {
							sendSignedContainer();
							return MessageProcessExecutionStatus.FINAL_RUN;
						} else
							this.sendNextTimestamp();
					} catch (Throwable e) {
						logger.error(e.getMessage(), e);
						this.sendError(MessageCode.PROCESS_EXCEPTION, e.toString());
						return MessageProcessExecutionStatus.FINAL_RUN;
					}

					break;
				default:
					break;
			}

			return MessageProcessExecutionStatus.IN_PROCESS;
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
			sendError(MessageCode.PROCESS_EXCEPTION, e.toString());
			return MessageProcessExecutionStatus.FINAL_RUN;
		}
	}

}
