/*
 * Carries an encoded CMS envelope into SignDocumentCmsProcess as an afterSignCms_request. There
 * onAfterSignCmsRequest puts the bytes into the final SignResponse.
 */
package com.brisarex.msgfw.qsignentity.signDocument.cms;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageType;

public class AfterSignCmsRequest extends OutgoingMessage {

    private final byte[] encodedData;

    public AfterSignCmsRequest(long transactionId, MessageLoopThread sender, byte[] encodedData) {
        super(transactionId, sender, MessageType.afterSignCms_request);
        this.encodedData = encodedData;
    }

    public byte[] getEncodedData() {
        return encodedData;
    }
}
