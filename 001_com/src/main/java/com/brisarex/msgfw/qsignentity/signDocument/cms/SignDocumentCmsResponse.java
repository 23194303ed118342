package com.brisarex.msgfw.qsignentity.signDocument.cms;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.sign.SignResponse;

/**
 * Reply to a CMS signing request: the signed envelope, or null with an error code set by the
 * sender.
 */
public class SignDocumentCmsResponse extends ResponseMessage {

    private final SignResponse signature;

    public SignDocumentCmsResponse(long transactionId, MessageLoopThread messageLoopThread, SignResponse signature) {
        // The code always starts as OK here, even when signature is null.
        super(transactionId, messageLoopThread, MessageType.signDocumentCms_response, MessageCode.OK);
        this.signature = signature;
    }

    public SignResponse getSignature() {
        return signature;
    }
}
