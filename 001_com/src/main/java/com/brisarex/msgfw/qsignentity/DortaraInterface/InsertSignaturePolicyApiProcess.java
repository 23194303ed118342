/*
 * Stores a signature policy in two steps. The request content is parsed into a SignaturePolicy2
 * and sent inside an insert request to the DATABASE loop, keeping the process IN_PROCESS. The
 * insertPolicy_response then sets SAVED or DATABASE_ERROR, notifies waiters and ends with
 * FINAL_RUN. A parse failure ends the process at once with BAD_STRUCTURE.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.dortara.crypto.policy.SignaturePolicy2;

import db.service.InsertPolicyRequest;
import db.service.InsertPolicyResponse;

import app.message.Message;
import app.message.MessageEntity;
import app.message.ResultProcess;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertSignaturePolicyApiProcess extends ResultProcess<InsertSignaturePolicyApiProcess.ResultType> {

    private static final Logger logger = LogManager.getLogger(InsertSignaturePolicyApiProcess.class);

    public enum ResultType {SAVED, BAD_STRUCTURE, DATABASE_ERROR}

    public InsertSignaturePolicyApiProcess(MessageEntity owner) {
        super(owner);
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        try {
            switch (message.getMessageType()) {
                case insertSignaturePolicy_qseRequest:
                    InsertSignaturePolicyQseRequest requestQse = (InsertSignaturePolicyQseRequest) message;
                    byte[] content = requestQse.getContent();
                    try {
                        // The policy is parsed while the request is built, so bytes that cannot be
                        // read fail here and never reach the database.
                        InsertPolicyRequest insertRequest = new InsertPolicyRequest(getProcessId(), getOwner(), new SignaturePolicy2(content));
                        sendNextMessage(MessageLoopThreadType.DATABASE, insertRequest);
                        // break exits the switch, so the method returns IN_PROCESS until the
                        // insert response arrives.
                        break;
                    } catch (Throwable cause) {
                        logger.error(cause.getMessage(), cause);
                        result = ResultType.BAD_STRUCTURE;
                        error = cause.toString();
                        msgProcessNotification();
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }
                case insertPolicy_response:
                    InsertPolicyResponse resp = (InsertPolicyResponse) message;
                    if (resp.getCode() == MessageCode.OK) {
                        result = ResultType.SAVED;
                        // error is emptied on success. On failure it holds the response's message
                        // without the code.
                        error = "";
                    } else {
                        result = ResultType.DATABASE_ERROR;
                        error = resp.getErrorMessage();
                    }
                    msgProcessNotification();
                    return MessageProcessExecutionStatus.FINAL_RUN;

            }

        }
        catch (Throwable e) {
            // Throwables outside the parse step, such as a failed cast of the response, are
            // reported as DATABASE_ERROR.
            logger.error(e.getMessage(), e);
            result = ResultType.DATABASE_ERROR;
            error = e.toString();
            msgProcessNotification();
            return MessageProcessExecutionStatus.FINAL_RUN;
        }
        // Returned after the insert is sent and for message types not handled above.
        return MessageProcessExecutionStatus.IN_PROCESS;
    }
}
