/*
 * Reply to a certificate path trust check, pairing a message code with the
 * CertificatePathValidation objects from the request. The handler sends the list even on
 * PROCESS_EXCEPTION, so it may hold marks for only some of the paths.
 */
package com.brisarex.msgfw.qsignentity.trustedList;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

import java.util.List;

public class CheckCertificatePathTrustResponse extends ResponseMessage {

    private final List<CertificatePathValidation> certificates;

    /**
     * messageId is the request's id, which lets the requester pair this reply with its request.
     */
    public CheckCertificatePathTrustResponse(long messageId, MessageLoopThread sender, MessageCode msgCode, List<CertificatePathValidation> certificates) {

        super(messageId, sender, MessageType.checkCertificatePathTrust_response, msgCode);
        this.certificates = certificates;
    }

    public List<CertificatePathValidation> getCertificates() {
        return certificates;
    }
}
