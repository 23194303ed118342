/*
 * Looks up stored content for a URI in two stages against the DATABASE message loop. The request
 * step first asks for a transformation for the URI. If the response holds an HTML transformation,
 * its content is returned; otherwise a schema lookup for the same URI is sent and its content, if
 * any, is returned. Every outcome goes through publishResult before the process ends with
 * FINAL_RUN. The uri field carries the URI between messages, so the schema step depends on the
 * request having been handled first.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import db.service.SelectXmlSchemaRequest;
import db.service.SelectXmlSchemaResponse;
import db.service.SelectXmlTransformationRequest;
import db.service.XsltListResponse;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.dortara.database.entity.Xsd;
import com.brisarex.dortara.database.entity.Xslt;

import app.message.Message;
import app.message.ResultProcess;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetRelatedDocumentApiProcess extends ResultProcess<GetRelatedDocumentApiProcess.RetrievalResult> {

    private static final Logger logger = LogManager.getLogger(GetRelatedDocumentApiProcess.class);

    public GetRelatedDocumentApiProcess(app.message.MessageEntity owner) {
        super(owner);
    }

    /**
     * Stored by the request step and reused when the transformation lookup finds nothing and a
     * schema lookup is sent.
     */
    private String uri;

    /**
     * Pairs the outcome with the content bytes. Content is null for every outcome other than
     * RETRIEVED.
     */
    public class RetrievalResult {

        private ResultType resultType;

        private final byte[] content;

        public RetrievalResult(ResultType resultType, byte[] content) {
            this.resultType = resultType;
            this.content = content;
        }

        public ResultType getResultType() {
            return resultType;
        }

        public byte[] getContent() {
            return content;
        }

    }

    public enum ResultType { RETRIEVED, INVALID_URI, DATABASE_ERROR, ERROR, NOT_FOUND }

    /**
     * Called as the last step before each FINAL_RUN return, so setting result and error and
     * notifying waiters happen together.
     */
    private void publishResult(ResultType resultType, byte[] content, String message) {
        this.result = new RetrievalResult(resultType, content);
        this.error = message;
        msgProcessNotification();
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        try {

            switch (message.getMessageType()) {
                case getRelatedDocument_qseRequest:
                    this.uri = ((GetRelatedDocumentQseRequest)message).getUri();
                    // A null or empty URI is rejected before any database request. A URI made only
                    // of spaces is not empty and passes this check.
                    if (StringUtils.isEmpty(uri)) {
                        String errorMsg = "URI cannot be empty";
                        logger.error(errorMsg);
                        publishResult(ResultType.INVALID_URI, null, errorMsg);
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }
                    try {
                        SelectXmlTransformationRequest xsltRequest = new SelectXmlTransformationRequest(getProcessId(), getOwner(), uri);
                        sendNextMessage(MessageLoopThreadType.DATABASE,  xsltRequest);
                        // break leaves the switch, so the method returns IN_PROCESS and waits for
                        // the transformation response.
                        break;
                    } catch (Throwable throwable) {
                        logger.error(throwable.getMessage(), throwable);
                        publishResult(ResultType.ERROR, null, throwable.getMessage());
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }


                case selectXmlTransformation_response:
                    XsltListResponse xsltResp = (XsltListResponse)message;
                    if (xsltResp.getCode() == MessageCode.OK) {
                        // Only the HTML transformation counts here. When none is returned, the
                        // schema table is tried instead.
                        Xslt xslt = xsltResp.getHtmlXslt();
                        if (xslt == null) {
                            // Uses the uri stored by the request step. The fallback lookup keeps
                            // the process IN_PROCESS until its response arrives.
                            SelectXmlSchemaRequest xsdReq = new SelectXmlSchemaRequest(getProcessId(), getOwner(), uri);
                            sendNextMessage(MessageLoopThreadType.DATABASE, xsdReq);
                            break;
                        } else {
                            publishResult(ResultType.RETRIEVED, xslt.getXsltContent(), "");
                            return MessageProcessExecutionStatus.FINAL_RUN;
                        }
                    } else {
                        // The error text joins the response code and its message with a space.
                        publishResult(ResultType.DATABASE_ERROR, null, xsltResp.getCode() + " " + xsltResp.getErrorMessage());
                        return MessageProcessExecutionStatus.FINAL_RUN;
                    }

                case selectXmlSchema_response:
                    SelectXmlSchemaResponse schemaResp = (SelectXmlSchemaResponse) message;
                    if (schemaResp.getCode() == MessageCode.OK) {
                        Xsd xsd = schemaResp.getXsd();
                        // A missing schema and a schema without content both give NOT_FOUND with
                        // an empty error.
                        if (xsd == null || xsd.getSchemaContent() == null)
                            publishResult(ResultType.NOT_FOUND, null, "");
                        else
                            publishResult(ResultType.RETRIEVED, schemaResp.getXsd().getSchemaContent(), "");
                    } else
                        publishResult(ResultType.DATABASE_ERROR, null, schemaResp.getCode() + " " + schemaResp.getErrorMessage());
                    return MessageProcessExecutionStatus.FINAL_RUN;
            }

        } catch (Throwable throwable) {
            logger.error(throwable.getMessage(), throwable);
            publishResult(ResultType.ERROR, null, throwable.getMessage());
            return MessageProcessExecutionStatus.FINAL_RUN;
        }


        // Also returned for message types this process does not handle.
        return MessageProcessExecutionStatus.IN_PROCESS;
    }


}
