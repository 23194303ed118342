/*
 * Reply to a trusted item check. On OK, items is the request's own list with valid flags set; on a
 * PROCESS_EXCEPTION reply from the handler it is null and the error message says why.
 */
package com.brisarex.msgfw.qsignentity.trustedList;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.model.verify.TrustedItemDigest;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

import java.util.List;

public class VerifyTrustedItemResponse extends ResponseMessage {
    /**
     * Check the message code before reading this field, since failure replies from the handler
     * leave it null.
     */
    List<TrustedItemDigest> items;

    public List<TrustedItemDigest> getItems() {
        return items;
    }

    public VerifyTrustedItemResponse(long messageId, MessageLoopThread sender, List<TrustedItemDigest> items, MessageCode msgCode) {

        super(messageId, sender, MessageType.verifyTrustedItem_response, msgCode);
        this.items = items;

    }
}
