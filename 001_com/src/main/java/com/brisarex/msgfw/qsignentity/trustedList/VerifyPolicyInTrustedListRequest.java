/*
 * Asks the trust-list handler whether two signature policies are recorded in the SK trusted list,
 * the first checked as of a validation date and the second with no date. The handler answers
 * through sendResponse, which sends both results back to the thread that sent this request.
 */
package com.brisarex.msgfw.qsignentity.trustedList;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.crypto.policy.SignaturePolicy2;

import java.util.Date;

public class VerifyPolicyInTrustedListRequest extends OutgoingMessage {

    private final SignaturePolicy2 firstPolicy;
    private final SignaturePolicy2 secondPolicy;
    private final Date validationDate;

    /**
     * sp is stored as the first policy, which is checked at validationDate; revSp is stored as the
     * second policy, which is checked with no date.
     */
    public VerifyPolicyInTrustedListRequest(long messageId, MessageLoopThread sender, SignaturePolicy2 sp, SignaturePolicy2 revSp, Date validationDate, MessageCode msgCode) {

        super(messageId, sender, MessageType.verifyPolicyInTrustedList_request);
        this.firstPolicy = sp;
        this.secondPolicy = revSp;
        this.validationDate = validationDate;
    }

    public SignaturePolicy2 getSecondPolicy() {
        return secondPolicy;
    }

    public SignaturePolicy2 getFirstPolicy() {
        return firstPolicy;
    }

    public Date getValidationDate() {
        return validationDate;
    }

    /**
     * The reply reuses this request's id. The handler passes null as errorMessage on a completed
     * check and a text when the list is missing or hashing fails; both checks are false in those
     * cases.
     */
    public void sendResponse(MessageLoopThread sender, MessageCode msgCode, String errorMessage, boolean firstCheck, boolean secondCheck) {

        VerifyPolicyInTrustedListResponse response = new VerifyPolicyInTrustedListResponse(getMessageId(), sender, msgCode, firstCheck, secondCheck);
        response.setErrorMessage(errorMessage);
        getSender().enqueue(response);
    }
}
