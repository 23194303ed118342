/*
 * Carries digests of trusted items to the handler, which sets each item's valid flag in place and
 * replies with this same list. A null list gets a PROCESS_EXCEPTION reply.
 */
package com.brisarex.msgfw.qsignentity.trustedList;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.model.verify.TrustedItemDigest;
import com.brisarex.msgfw.enums.MessageType;

import java.util.List;

public class VerifyTrustedItemRequest extends OutgoingMessage {

    private final List<TrustedItemDigest> items;

    public List<TrustedItemDigest> getItems() {
        return items;
    }

    public VerifyTrustedItemRequest(long messageId, MessageLoopThread sender, List<TrustedItemDigest> items) {

        super(messageId, sender, MessageType.verifyTrustedItem_request);
        this.items = items;
    }
}
