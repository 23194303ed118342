/*
 * Result holder for an XML-to-XDC conversion, made of a ResultType outcome code, a message and the
 * produced Attachment. The no-argument constructor leaves all three null, so a result carries no
 * outcome until setResultType is called.
 */
package com.brisarex.dortara.web.convert;

import com.brisarex.dortara.web.common.Attachment;

public class ConvertXmlToXDCServiceResult {
    private Attachment attachment;

    // enum describes the type of the result
    public enum ResultType {
        /**
         * PROCESS_OK is the only success code; the other four name the cause of a failure.
         */
        PROCESS_OK,
        COMPONENT_PROCESS_ERROR,
        SERVICE_IS_NOT_INIT,
        UNABLE_TO_FIND_XSLT_OR_XSD,
        ERROR_INVALID_PARAMETERS
    }

    private ResultType resultType;
    private String message;

    public ConvertXmlToXDCServiceResult() {
    }

    public ResultType getResultType() {
        return resultType;
    }

    @SuppressWarnings("unused")
    public void setResultType(ResultType resultType) {
        this.resultType = resultType;
    }

    public String getMessage() {
        return message;
    }

    @SuppressWarnings("unused")
    public void setMessage(String message) {
        this.message = message;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    @SuppressWarnings("unused")
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

}
