/*
 * Stores one XML transformation in two steps. The request's URI, content, file name, form status
 * and name go unchanged into an insert request for the DATABASE loop, leaving the process
 * IN_PROCESS. The insertXmlTransformation_response then yields an XsltResult with SAVED and the
 * stored transformation, or with DATABASE_ERROR, and the process notifies waiters and ends with
 * FINAL_RUN. A failure while building the request gives BAD_STRUCTURE.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.dortara.database.entity.Xslt;

import db.service.InsertXmlTransformationRequest;
import db.service.InsertXmlTransformationResponse;

import app.message.Message;
import app.message.MessageEntity;
import app.message.ResultProcess;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertXsltApiProcess extends ResultProcess<InsertXsltApiProcess.XsltResult> {

    private static final Logger logger = LogManager.getLogger(InsertXsltApiProcess.class);

    /**
     * Pairs the outcome with the transformation returned by the database. The transformation is
     * null for every outcome other than SAVED.
     */
    public class XsltResult {

        private ResultType resultType;

        private final Xslt xslt;

        public XsltResult(ResultType resultType, Xslt xslt) {
            this.resultType = resultType;
            this.xslt = xslt;
        }

        public ResultType getResultType() {
            return resultType;
        }

        public Xslt getXslt() {
            return xslt;
        }
    }

    public enum ResultType {SAVED, BAD_STRUCTURE, DATABASE_ERROR}

    public InsertXsltApiProcess(MessageEntity owner) {
        super(owner);
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        try {
            switch (message.getMessageType()) {
                case insertXslt_qseRequest:
                    InsertXsltQseRequest requestQse = (InsertXsltQseRequest) message;
                    byte[] content = requestQse.getContent();
                    try {
                        // The content bytes are forwarded without parsing. Only a failure while
                        // building or sending this request reaches the BAD_STRUCTURE branch.
                        InsertXmlTransformationRequest insertRequest = new InsertXmlTransformationRequest(getProcessId(), getOwner(), requestQse.getUri(),
                                content, requestQse.getFileName(), requestQse.getFormStatus(), requestQse.getName());
                        sendNextMessage(MessageLoopThreadType.DATABASE, insertRequest);
                        break;
                    } catch (Throwable e) {
                        logger.error(e.getMessage(), e);
                        result = new XsltResult(ResultType.BAD_STRUCTURE, null);
                        error = e.toString();
                        msgProcessNotification();
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }
                case insertXmlTransformation_response:
                    InsertXmlTransformationResponse resp = (InsertXmlTransformationResponse) message;
                    if (resp.getCode() == MessageCode.OK) {
                        // The transformation is the object returned in the response, not one built
                        // from the request data.
                        result = new XsltResult(ResultType.SAVED, resp.getXslt());
                        error = "";
                    } else {
                        result = new XsltResult(ResultType.DATABASE_ERROR,null);
                        // The error text joins the response code and message with a space.
                        error = resp.getCode() + " " + resp.getErrorMessage();
                    }
                    msgProcessNotification();
                    return MessageProcessExecutionStatus.FINAL_RUN;

            }

        }
        catch (Throwable e) {
            // Other throwables, such as a failed cast of the response, give DATABASE_ERROR with no
            // transformation.
            logger.error(e.getMessage(), e);
            result = new XsltResult(ResultType.DATABASE_ERROR, null);
            error = e.toString();
            msgProcessNotification();
            return MessageProcessExecutionStatus.FINAL_RUN;
        }
        // Returned after the insert is sent and for message types not handled above.
        return MessageProcessExecutionStatus.IN_PROCESS;
    }

}
