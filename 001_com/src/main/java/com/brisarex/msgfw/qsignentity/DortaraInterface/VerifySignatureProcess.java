/*
 * Verifies a document signature through the VERIFY_SIGNATURE loop thread and keeps the
 * ValidationReport. A verifySignature_qseRequest is unpacked into a PlaceFormatter message, and
 * the verifySignature_response supplies result and error. After that, msgProcessNotification is
 * called and FINAL_RUN returned. An unknown message type is ignored with IN_PROCESS rather than
 * failing.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import app.message.Message;
import app.message.ResultProcess;
import app.timestamp.PlaceFormatter;
import app.timestamp.VerifySignatureResponse;

import com.brisarex.model.verify.ValidationReport;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerifySignatureProcess extends ResultProcess<ValidationReport> {

    private static final Logger logger = LogManager.getLogger(VerifySignatureProcess.class);

    public VerifySignatureProcess() {
        super(null);
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        try {
            switch (message.getMessageType()) {
            case verifySignature_qseRequest:
                VerifySignatureRequest verifySignatureRequest = (VerifySignatureRequest) message;
                // This inner try covers both building and sending the message, so a send failure
                // is also reported as UNABLE_TO_PARSE. A null document fails here the same way,
                // when getContent() is called on it.
                try {
                    // The flag after isIgnoreValidity() is always passed as false, not taken from
                    // the request.
                    PlaceFormatter verifySignatureRequest1 = new PlaceFormatter(
                            this.getProcessId(), this.getOwner(),
                            verifySignatureRequest.getDocument()
                                    .getContent(),
                            verifySignatureRequest.getDocument()
                                    .getName(),
                            verifySignatureRequest.getValidationTime(), verifySignatureRequest.getCertificate(),
                            verifySignatureRequest.getSigningTime(), verifySignatureRequest.getSignatureValue(),
                            verifySignatureRequest.isDetached(), verifySignatureRequest.isIgnoreValidity(), false,
                            verifySignatureRequest.getValidationAlgorithm());
                    // The status returned by sendNextMessage is dropped; after the break the
                    // method returns IN_PROCESS and waits for the response.
                    sendNextMessage(MessageLoopThreadType.VERIFY_SIGNATURE, verifySignatureRequest1);
                } catch (Throwable throwable) {
                    logger.error(throwable.getMessage(), throwable);
                    result = new ValidationReport(ValidationReport.ResultType.UNABLE_TO_PARSE);
                    error = throwable.toString();
                    msgProcessNotification();
                    return MessageProcessExecutionStatus.FINAL_RUN;
                }
                break;
            case verifySignature_response:
                VerifySignatureResponse verifySignatureResponse = (VerifySignatureResponse) message;
                result = verifySignatureResponse.getResult();
                error = verifySignatureResponse.getErrorMessage();
                msgProcessNotification();
                return MessageProcessExecutionStatus.FINAL_RUN;
            default:
                return MessageProcessExecutionStatus.IN_PROCESS;
            }
        } catch (Throwable throwable) {
            // Failures outside the inner try end here as COMPONENT_PROCESS_ERROR. One example is a
            // cast to the wrong message class in either branch.
            logger.error(throwable.getMessage(), throwable);
            result = new ValidationReport(ValidationReport.ResultType.COMPONENT_PROCESS_ERROR);
            error = throwable.toString();
            msgProcessNotification();
            return MessageProcessExecutionStatus.FINAL_RUN;
        }
        return MessageProcessExecutionStatus.IN_PROCESS;
    }
}
