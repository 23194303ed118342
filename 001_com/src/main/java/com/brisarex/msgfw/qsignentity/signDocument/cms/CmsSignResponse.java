/*
 * Reply that SignDocumentCmsMimeProcess sends to the original requester. It is always created with
 * code OK; on failure that process builds it with a null signature and then overwrites the code
 * and error message.
 */
package com.brisarex.msgfw.qsignentity.signDocument.cms;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.sign.SignResponse;

/**
 * Reply to a CmsSignRequest, carrying the produced CMS signature.
 */
public class CmsSignResponse extends ResponseMessage {

    /**
     * On success this holds the signature with the MIME content already encapsulated, and its
     * result is set to OK.
     */
    private final SignResponse signature;

    public CmsSignResponse(long transactionId, MessageLoopThread messageLoopThread, SignResponse signature) {
        super(transactionId, messageLoopThread, MessageType.signDocumentCmsMime_response, MessageCode.OK);
        this.signature = signature;
    }

    public SignResponse getSignature() {
        return signature;
    }
}
