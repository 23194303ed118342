/*
 * Stores a CRL in two steps. The insertCrl_qseRequest content is parsed into a CrlHolder and an
 * insert request goes to the DATABASE loop, leaving the process IN_PROCESS. The insertCrl_response
 * then chooses CRL_SAVED or DATABASE_ERROR, notifies waiters and ends with FINAL_RUN. A parse
 * failure ends the process at once with BAD_CRL_STRUCTURE.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;

import db.service.InsertCrlRequest;
import db.service.InsertCrlResponse;

import app.message.Message;
import app.message.ResultProcess;

import com.brisarex.dortara.x509.CrlHolder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertCrlApiProcess extends ResultProcess<InsertCrlApiProcess.ResultType> {

    private static final Logger logger = LogManager.getLogger(InsertCrlApiProcess.class);

    public InsertCrlApiProcess(app.message.MessageEntity owner) {
        super(owner);
    }

    public enum ResultType {CRL_SAVED, BAD_CRL_STRUCTURE, DATABASE_ERROR}

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        try {
            switch (message.getMessageType()) {
                case insertCrl_qseRequest:
                    InsertCrlQseRequest requestQse = (InsertCrlQseRequest) message;
                    byte[] content = requestQse.getContent();
                    try {
                        // Parsing here means malformed bytes fail before any database work. They
                        // are reported as BAD_CRL_STRUCTURE with the exception text.
                        CrlHolder crl = CrlHolder.getInstance(content);
                        InsertCrlRequest insertRequest = new InsertCrlRequest(getProcessId(), getOwner(), crl);
                        sendNextMessage(MessageLoopThreadType.DATABASE, insertRequest);
                        // break exits the switch, so the method returns IN_PROCESS while the
                        // insert runs.
                        break;
                    } catch (Throwable e) {
                        logger.error(e.getMessage(), e);
                        result = ResultType.BAD_CRL_STRUCTURE;
                        error = e.toString();
                        msgProcessNotification();
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }

                case insertCrl_response:
                    InsertCrlResponse response = (InsertCrlResponse) message;
                    if (response.getCode() == MessageCode.OK) {
                        result = ResultType.CRL_SAVED;
                        // error is cleared, so a successful result carries an empty message.
                        error = "";
                    } else {
                        result = ResultType.DATABASE_ERROR;
                        // Only the response's message is kept; the code is not added to the text.
                        error = response.getErrorMessage();
                    }
                    msgProcessNotification();
                    return MessageProcessExecutionStatus.FINAL_RUN;
            }
        } catch (Throwable e) {
            // Any other throwable, such as a failed cast of the response, is also reported as
            // BAD_CRL_STRUCTURE.
            logger.error(e.getMessage(), e);
            result = ResultType.BAD_CRL_STRUCTURE;
            error = e.toString();
            msgProcessNotification();
            return MessageProcessExecutionStatus.FINAL_RUN;
        }
        return MessageProcessExecutionStatus.IN_PROCESS;
    }

}
