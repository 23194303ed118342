/*
 * Forwards a signature validation request to the VERIFY_SIGNATURE loop thread and keeps the
 * answer. A verifySignatureDSS_qseRequest is rewrapped as the app.timestamp request of the same
 * simple name. The fully qualified name is needed to tell that class from this package's one. The
 * verifySignatureDSS_response then supplies result and error; msgProcessNotification is called and
 * FINAL_RUN returned.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import app.message.Message;
import app.message.ResultProcess;
import app.timestamp.VerifySignatureDssResponse;

import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.dortara.web.verify.VerifyResult;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerifySignatureDssProcess extends ResultProcess<VerifyServiceResultV5> {
    private static final Logger logger = LogManager.getLogger(VerifySignatureDssProcess.class);

    public VerifySignatureDssProcess() {
        super(null);
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        try {
            MessageProcessExecutionStatus status;
            switch (message.getMessageType()) {
            case verifySignatureDSS_qseRequest:
                VerifySignatureDssRequest verifySignatureDssRequest = (VerifySignatureDssRequest) message;
                app.timestamp.VerifySignatureDssRequest internalRequest = new app.timestamp.VerifySignatureDssRequest(getProcessId(),
                        this.getOwner(),
                        verifySignatureDssRequest.getVerifyRequest());
                return sendNextMessage(MessageLoopThreadType.VERIFY_SIGNATURE, internalRequest);
            case verifySignatureDSS_response:
                VerifySignatureDssResponse verifySignatureDssResponse = (VerifySignatureDssResponse) message;
                // Result and error message are copied as received, so a null result from the
                // verifier stays null here.
                result = verifySignatureDssResponse.getResult();
                error = verifySignatureDssResponse.getErrorMessage();
                msgProcessNotification();
                status = MessageProcessExecutionStatus.FINAL_RUN;
                break;
            default:
                throw new UnsupportedOperationException(this.getClass()
                        .getSimpleName() + " not supported operation. " + message.toString());
            }
            return status;
        } catch (Throwable throwable) {
            // On any throwable a fresh VerifyServiceResultV5 marked ERROR replaces result, so this
            // path leaves a non-null result. The throwable's text becomes the error.
            logger.error(throwable.getMessage(), throwable);
            result = new VerifyServiceResultV5();
            result.setResult(VerifyResult.ERROR);
            error = throwable.toString();
            msgProcessNotification();
            return MessageProcessExecutionStatus.FINAL_RUN;
        }
    }
}
