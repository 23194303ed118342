/*
 * Gets a signature over the SHA256 hash of some data from the signer token, in two message steps.
 * A signHash_qseRequest hashes the request's data, wraps the digest and the request's login
 * parameters in a SignDataTokenRequest and sends it to the SIGNER_TOKEN loop thread. The later
 * signDataToken_response is mapped to a SignHashResponse stored in result; msgProcessNotification
 * is then called and FINAL_RUN returned. Any thrown failure also stores an ERROR result and calls
 * msgProcessNotification.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import app.message.Message;
import app.message.MessageEntity;
import app.message.ResultProcess;
import app.token.SignDataTokenRequest;
import app.token.SignDataTokenResponse;
import digest.DigestInfo2;
import com.brisarex.dortara.crypto.DigestUtil;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.dortara.web.sign.SignHashResponse;
import com.brisarex.dortara.web.sign.SignHashResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignHashProcess extends ResultProcess<SignHashResponse> {

    private static final Logger logger = LogManager.getLogger(SignHashProcess.class);

    private SignHashRequest request;

    public SignHashProcess(MessageEntity owner) {
        super(owner);
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        try {
            MessageProcessExecutionStatus processStatus;
            switch (message.getMessageType()) {
            case signHash_qseRequest:
                request = (SignHashRequest) message;
                // The hash is computed here, so only the digest, not the data, reaches the token.
                byte[] digest = DigestUtil.calculateDigest("SHA256", request.getData());
                // OID of the SHA-256 digest algorithm
                SignDataTokenRequest signDataTokenRequest = new SignDataTokenRequest(getProcessId(), this.getOwner(), new DigestInfo2(null, digest, "2.16.840.1.101.3.4.2.1"), request.getLoginParameters());
                signDataTokenRequest.setTransactionId(this.getProcessId());
                // The status from sendNextMessage is returned unchanged instead of one chosen
                // here.
                return sendNextMessage(MessageLoopThreadType.SIGNER_TOKEN, signDataTokenRequest);
            case signDataToken_response:
                SignDataTokenResponse signDataTokenResponse = (SignDataTokenResponse) message;
                // DATABASE_PROBLEM gives ERROR_DATABASE, and OK with a signature value gives OK
                // with its bytes. Anything else gives ERROR, including OK with a null signature
                // value. The token's error message is passed along in all three cases.
                if (signDataTokenResponse.getCode() == MessageCode.DATABASE_PROBLEM) {
                    result = new SignHashResponse(SignHashResult.ERROR_DATABASE, signDataTokenResponse.getErrorMessage());
                } else if (signDataTokenResponse.getCode() == MessageCode.OK && signDataTokenResponse.getSignatureValue() != null) {
                    result = new SignHashResponse(SignHashResult.OK, signDataTokenResponse.getErrorMessage(), signDataTokenResponse.getSignatureValue().getValue());
                } else {
                    result = new SignHashResponse(SignHashResult.ERROR, signDataTokenResponse.getErrorMessage());
                }
                msgProcessNotification();
                processStatus = MessageProcessExecutionStatus.FINAL_RUN;
                break;
            default:
                throw new UnsupportedOperationException("Message is not supported: " + message.getMessageType());
            }
            return processStatus;
        } catch (Throwable throwable) {
            logger.error(throwable.getMessage(), throwable);
            result = new SignHashResponse(SignHashResult.ERROR, throwable.toString());
            msgProcessNotification();
            return MessageProcessExecutionStatus.FINAL_RUN;
        }
    }
}
