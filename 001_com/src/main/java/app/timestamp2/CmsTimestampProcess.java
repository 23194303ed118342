/*
 * Adds a signature timestamp to every signer of a CMS signature, one signer per round trip to the
 * timestamp loop thread. On addSignatureTSCMS_request, runMsg parses the container, counts its
 * signers and calls requestTimestamp for the first one. Each downloadTimeStamp_response goes
 * through addTimestamp, which rebuilds the container with the token and advances timestampedCount.
 * Once timestampedCount equals signerCount, sendResult returns the encoded container to the
 * requester. cmsContainer, signerCount and timestampedCount are shared state across these rounds.
 */
package app.timestamp2;

import com.brisarex.crypto.exceptions.UnableToInsertTimestampException;
import com.brisarex.crypto.signcontainers.cms.CmsSignatureBuilder;
import com.brisarex.crypto.signcontainers.cms.CmsTimestampAttribute;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.exceptions.SendMesssageException;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import app.cades.CadesSignatureParser;
import app.message.Message;
import app.message.MessageEntity;
import app.message.MessageLoopThread;
import app.message.MessageProcess;
import app.timestamp.TimestampRequest;
import app.timestamp.TimestampResponse;
import com.brisarex.dortara.crypto.DigestUtil;
import signing.SignedDataWrapper;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TimeStampToken;

public class CmsTimestampProcess extends MessageProcess {
	private static final Logger logger = LogManager.getLogger(CmsTimestampProcess.class);
	private MessageLoopThread responder = null;
	private long requestId = 0;
	private TokenTimeStampServerInfo requestContext = null;
	private SignedDataWrapper cmsContainer;
	/**
	 * Read once when the request is parsed and not updated afterwards.
	 */
	private int signerCount;
	/**
	 * Index of the signer to timestamp next and count of those done; signers are taken in the
	 * order getSigners() returns them.
	 */
	private int timestampedCount = 0;

	public CmsTimestampProcess(MessageEntity owner, long processId) {
		super(processId, owner);
	}

	/**
	 * Encodes the current, possibly rebuilt, container, so every timestamp added so far is
	 * included.
	 */
	public void sendResult() throws IOException {
		CmsTimestampResponse msg = new CmsTimestampResponse(requestId, this.getOwner(),
				this.cmsContainer.getCmsSignedData().getEncoded());

		this.responder.enqueue(msg);
	}

	public void sendError(MessageCode error, String errorText) {
		CmsTimestampResponse msg = new CmsTimestampResponse(requestId, this.getOwner(), null);
		msg.setCode(error);
		msg.setErrorMessage(errorText);

		this.responder.enqueue(msg);
	}

	/**
	 * The token is attached to the next signer without a timestamp, and the container is rebuilt
	 * with the new attribute.
	 */
	private void addTimestamp(TimeStampToken token) throws IOException {
		@SuppressWarnings("rawtypes")
		SignerInformation signInfo = ((SignerInformation) this.cmsContainer.getSignerInfos2().getSigners()
				.toArray()[timestampedCount]);
		// The builder yields a new wrapper that replaces cmsContainer, so later lookups by index
		// read the rebuilt container.
		this.cmsContainer = new CmsSignatureBuilder(cmsContainer)
				.addAttribute(new CmsTimestampAttribute(false, signInfo, token));
		// Advanced only after the rebuild succeeds, so a failure leaves the same signer as the
		// next one.
		timestampedCount++;
	}

	/**
	 * The signature value of the next signer without a timestamp is sent, one signer per round
	 * trip.
	 */
	private void requestTimestamp() throws Exception {
		@SuppressWarnings("rawtypes")
		SignerInformation signInfo = ((SignerInformation) this.cmsContainer.getSignerInfos2().getSigners()
				.toArray()[timestampedCount]);
		// 0.4.0.1733.2.2: long-term archive time-stamp attribute
		if (cmsContainer.getSignerInfo(timestampedCount).getUnauthenticatedAttributes() != null && cmsContainer.getSignerInfo(timestampedCount).getUnauthenticatedAttributes().hasAttributeWithId("0.4.0.1733.2.2"))
			throw new UnableToInsertTimestampException(
					"Cannot insert timestamp if signature contains LongTimeArchiveTS");
		// The signature value itself, not a hash of it, becomes the data of the timestamp request,
		// paired with the algorithm name from DigestUtil.
		final byte[] encodedSignature = signInfo.getSignature();
		this.sendTimestampRequest(DigestUtil.getDigestAlgorithm(), encodedSignature);
	}

	private void sendTimestampRequest(String digestAlgorithm, byte[] digest)
			throws IOException, SendMesssageException {
		// The request carries this process's id and goes to the TIME_STAMP loop thread; runMsg
		// expects the answer as downloadTimeStamp_response.
		final TimestampRequest message = new TimestampRequest(this.getOwner(), digest, digestAlgorithm, requestContext);
		message.setProcessId(getProcessId());
		this.sendNextMessage(MessageLoopThreadType.TIME_STAMP, message);
	}

	@Override
	protected MessageProcessExecutionStatus runMsg(Message msg) {
		try {
			switch (msg.getMessageType()) {
				case addSignatureTSCMS_request:
					CmsTimestampRequest asReq = (CmsTimestampRequest) msg;

					this.responder = asReq.getSender();
					this.requestId = asReq.getProcessId();
					this.requestContext = asReq.getRequestContext();
					this.cmsContainer = CadesSignatureParser.parse(asReq.getContainer());
					signerCount = cmsContainer.getSignerInfos2().size();

					// A container with zero signers is returned unchanged without contacting the
					// timestamp server.
					if (signerCount == timestampedCount) {
						sendResult();
						return MessageProcessExecutionStatus.FINAL_RUN;
					}

					this.requestTimestamp();

					break;
				case downloadTimeStamp_response:
					TimestampResponse tResp = (TimestampResponse) msg;
					// A failed timestamp download is forwarded with its own code and text.
					if (tResp.getCode() != MessageCode.OK) {
						this.sendError(tResp.getCode(), tResp.getErrorMessage());
						return MessageProcessExecutionStatus.FINAL_RUN;
					}

					try {
						this.addTimestamp(tResp.getTimeStampToken());

						// Example: with two signers, the first response brings timestampedCount to
						// 1 and requests the second; the second brings it to 2, equal to
						// signerCount, so the container is sent.
						if (signerCount == timestampedCount) {
							sendResult();
							return MessageProcessExecutionStatus.FINAL_RUN;
						} else
							this.requestTimestamp();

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
			// The outer catch covers parse failures and errors from the first requestTimestamp
			// call, such as the archive-timestamp refusal, which happen outside an inner try.
			logger.error(e.getMessage(), e);
			sendError(MessageCode.PROCESS_EXCEPTION, e.toString());
			return MessageProcessExecutionStatus.FINAL_RUN;
		}

	}
}
