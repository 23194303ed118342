/*
 * Carries a list of certificate paths to the trust-list handler, which marks trusted CAs on them
 * in place and answers through sendResponse. The reply reuses this request's message id and hands
 * back the same list object, so the requester sees the handler's marks. The reply is queued on the
 * thread that sent the request, not on the thread passed to sendResponse.
 */
package com.brisarex.msgfw.qsignentity.trustedList;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.crypto.certificatePath.VerifySourceTypeEnum;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

import java.util.List;

public class CheckCertificatePathTrustRequest extends OutgoingMessage {

    private final List<CertificatePathValidation> certificates;
    private final VerifySourceTypeEnum verifySourceType;

    public CheckCertificatePathTrustRequest(long messageId, MessageLoopThread sender,
                                            List<CertificatePathValidation> certificates, VerifySourceTypeEnum verifySourceType) {

        super(messageId, sender, MessageType.checkCertificatePathTrust_request);
        this.certificates = certificates;
        this.verifySourceType = verifySourceType;
    }

    public List<CertificatePathValidation> getCertificates() {
        return certificates;
    }

    /**
     * Builds the reply with this request's id and the certificate list as the handler left it,
     * then sets the error text and enqueues the reply on the original requester. The sender
     * argument only becomes the reply's sender.
     */
    public void sendResponse(MessageLoopThread sender, MessageCode msgCode, String errorMessage) {

        CheckCertificatePathTrustResponse response = new CheckCertificatePathTrustResponse(getMessageId(), sender, msgCode, certificates);
        response.setErrorMessage(errorMessage);
        getSender().enqueue(response);
    }
}
