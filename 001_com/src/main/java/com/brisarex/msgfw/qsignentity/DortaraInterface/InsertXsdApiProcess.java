/*
 * Stores one XML schema in two steps. The request's URI, content, file name and form status go
 * unchanged into an insert request for the DATABASE loop, leaving the process IN_PROCESS. The
 * insertXmlSchema_response then yields an XsdResult with SAVED and the stored schema, or with
 * DATABASE_ERROR. It notifies waiters and ends with FINAL_RUN.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.dortara.database.entity.Xsd;

import db.service.InsertXmlSchemaRequest;
import db.service.InsertXmlSchemaResponse;

import app.message.Message;
import app.message.MessageEntity;
import app.message.ResultProcess;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertXsdApiProcess extends ResultProcess<InsertXsdApiProcess.XsdResult> {

    private static final Logger logger = LogManager.getLogger(InsertXsdApiProcess.class);

    /**
     * Pairs the outcome with the schema returned by the database. The schema is null for every
     * outcome other than SAVED.
     */
    public class XsdResult {
        private final ResultType resultType;

        private final Xsd xsd;

        public XsdResult(ResultType resultType, Xsd xsd) {
            this.resultType = resultType;
            this.xsd = xsd;
        }

        public ResultType getResultType() {
            return resultType;
        }

        public Xsd getXsd() {
            return xsd;
        }
    }

    public enum ResultType {SAVED, BAD_STRUCTURE, DATABASE_ERROR}

    public InsertXsdApiProcess(MessageEntity owner) {
        super(owner);
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        try {
            switch (message.getMessageType()) {
                case insertXsd_qseRequest:
                    InsertXsdQseRequest requestQse = (InsertXsdQseRequest) message;
                    byte[] content = requestQse.getContent();
                    // The content is not parsed here, so BAD_STRUCTURE comes only from a failure
                    // while building or sending the request.
                    try {
                        InsertXmlSchemaRequest insertRequest = new InsertXmlSchemaRequest(getProcessId(), getOwner(), requestQse.getUri(),
                                content, requestQse.getFileName(), requestQse.getFormStatus());
                        sendNextMessage(MessageLoopThreadType.DATABASE, insertRequest);
                        break;
                    } catch (Throwable e) {
                        logger.error(e.getMessage(), e);
                        result = new XsdResult(ResultType.BAD_STRUCTURE, null);
                        error = e.toString();
                        msgProcessNotification();
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }
                case insertXmlSchema_response:
                    InsertXmlSchemaResponse resp = (InsertXmlSchemaResponse) message;
                    if (resp.getCode() == MessageCode.OK) {
                        // The schema is taken from the response rather than from the request data.
                        result = new XsdResult(ResultType.SAVED, resp.getXsd());
                        error = "";
                    } else {
                        result = new XsdResult(ResultType.DATABASE_ERROR,null);
                        // The error text is the response code and message separated by a space.
                        error = resp.getCode() + " " + resp.getErrorMessage();
                    }
                    msgProcessNotification();
                    return MessageProcessExecutionStatus.FINAL_RUN;

            }

        }
        catch (Throwable e) {
            // Other throwables, such as a failed cast of the response, are reported as
            // DATABASE_ERROR with no schema.
            logger.error(e.getMessage(), e);
            result = new XsdResult(ResultType.DATABASE_ERROR, null);
            error = e.toString();
            msgProcessNotification();
            return MessageProcessExecutionStatus.FINAL_RUN;
        }
        // Reached after the insert is sent and for message types not handled above.
        return MessageProcessExecutionStatus.IN_PROCESS;
    }

}
