/*
 * Reply to a policy check, holding two results in the request's order: firstCheck for the policy
 * checked at the validation date, and secondCheck for the other. TrustedListMessageHandler sends
 * both as false on PROCESS_EXCEPTION and when the SK list is not loaded.
 */
package com.brisarex.msgfw.qsignentity.trustedList;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

public class VerifyPolicyInTrustedListResponse extends ResponseMessage {

    private final boolean firstCheck;
    private final boolean secondCheck;

    public VerifyPolicyInTrustedListResponse(long messageId, MessageLoopThread sender, MessageCode msgCode, boolean firstCheck, boolean secondCheck) {

        super(messageId, sender, MessageType.verifyPolicyInTrustedList_response, msgCode);
        this.firstCheck = firstCheck;
        this.secondCheck = secondCheck;
    }

    public boolean getFirstCheck() {
        return firstCheck;
    }

    public boolean getSecondCheck() {
        return secondCheck;
    }
}
