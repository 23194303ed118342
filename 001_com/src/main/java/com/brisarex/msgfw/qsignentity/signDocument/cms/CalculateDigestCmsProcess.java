/*
 * Computes the digest of a CMS signature container without signing it. A
 * calculateDigestCms_request records the sender and transaction id and configures a
 * CmsSignContainerBuilder from the message. It then runs calculateDigest with this process as the
 * DigestCallback. The digest delivered to setCalculatedDigest is sent back as an OK
 * CalculateDigestResponse. A handled request returns FINAL_RUN whether the digest or an error
 * reply was sent.
 */
package com.brisarex.msgfw.qsignentity.signDocument.cms;

import app.message.Message;
import app.message.MessageEntity;

import com.brisarex.crypto.signcontainers.cms.CmsSignContainerBuilder;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.dortara.web.sign.CalculateHashResponse;
import com.brisarex.dortara.web.sign.CalculateHashResult;
import com.lowagie.text.DocumentException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.operator.OperatorCreationException;

import signing2.CalculateDigestResponse;
import signing2.DigestCallback;

public class CalculateDigestCmsProcess extends DocumentConverter implements DigestCallback {

    /**
     * Set only through setCalculatedDigest and read by sendSignedMessage, which runs right after
     * calculateDigest returns. If nothing was delivered by then, the OK reply carries null.
     */
    private byte[] calculatedDigest;
    private CmsSignContainerBuilder cmsBuilder;

    public CalculateDigestCmsProcess(MessageEntity owner, long id) {
        super(owner, id);
    }

    private void sendSignedMessage() {
        // The OK response has an empty error text, is addressed with idForResponse and is queued
        // on the sender saved in prepareForSign.
        CalculateHashResponse response = new CalculateHashResponse(CalculateHashResult.OK, "", calculatedDigest);
        CalculateDigestResponse message = new CalculateDigestResponse(idForResponse, getOwner(), response);
        sender.enqueue(message);
    }

    /**
     * Code and text go on two levels: the CalculateHashResponse is marked ERROR with the text, and
     * the outer message gets both the code and the error message.
     */
    public void sendErrorMessage(MessageCode code, String errorMessage) {
        CalculateHashResponse response = new CalculateHashResponse(CalculateHashResult.ERROR, errorMessage);
        CalculateDigestResponse message = new CalculateDigestResponse(idForResponse, getOwner(), response);
        message.setCode(code);
        message.setErrorMessage(errorMessage);
        sender.enqueue(message);
    }

    private void prepareForSignInt() throws IOException, DocumentException, CertificateEncodingException,
            NoSuchAlgorithmException, NoSuchProviderException, OperatorCreationException, CMSException, Exception {
        cmsBuilder.calculateDigest(this);
    }

    @Override
    public void setCalculatedDigest(byte[] digest) {
        this.calculatedDigest = digest;
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        try {
            switch (message.getMessageType()) {
            case calculateDigestCms_request:
                try {
                    // Any failure while building the container or calculating becomes a
                    // PROCESS_EXCEPTION reply carrying the throwable's toString(). The request
                    // still returns FINAL_RUN.
                    prepareForSign(((DssConversionUtils) message));
                } catch (Throwable e) {
                    log.error(e.getMessage(), e);
                    sendErrorMessage(MessageCode.PROCESS_EXCEPTION, e.toString());
                }
                return MessageProcessExecutionStatus.FINAL_RUN;
            default:
                // Other message types are ignored and the process keeps running.
                return MessageProcessExecutionStatus.IN_PROCESS;
            }
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            sendErrorMessage(MessageCode.PROCESS_EXCEPTION, e.toString());
            return MessageProcessExecutionStatus.FINAL_RUN;
        }
    }

    private void prepareForSign(DssConversionUtils message)
            throws IOException, CertificateEncodingException, NoSuchAlgorithmException, NoSuchProviderException,
            OperatorCreationException, CMSException, Exception, DocumentException {
        // Sender and transaction id are saved before the builder is touched, so a builder failure
        // can still be answered to the requester.
        sender = message.getSender();
        idForResponse = message.getTransactionId();
        cmsBuilder = CmsSignContainerBuilder.create(message.getParams()).withSignerCertificate(message.getSignerCertificate())
                .withDigest(message.getDigest())
                .withDate(message.getDate())
                .withValidationParams(message.getValidationParams())
                .withCommitment(message.getCommitment())
                .withSignerDetails(message.getSignerDetails());
        prepareForSignInt();
        sendSignedMessage();
    }

}
