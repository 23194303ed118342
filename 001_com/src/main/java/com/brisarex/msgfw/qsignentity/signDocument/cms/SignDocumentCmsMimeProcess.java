/*
 * Runs as a two-message process: a CmsSignRequest starts it, and the SignDocumentCmsResponse from
 * the SIGN_DOCUMENT thread finishes it. The sender, the transaction id and the MIME bytes carry
 * over between the two steps, so the reply step relies on the request step having run first. The
 * response step and every error return FINAL_RUN and enqueue a reply to the recorded sender when
 * there is one.
 */
package com.brisarex.msgfw.qsignentity.signDocument.cms;

import app.message.Message;
import app.message.MessageEntity;
import app.message.ResponseMessage;
import mime.MimeUtils;

import com.brisarex.crypto.signcontainers.cms.CmsSignParams;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.brisarex.dortara.x509.CertificateHolder;

import eu.europa.esig.dss.model.x509.CertificateToken;

import java.security.MessageDigest;
import java.util.Date;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cms.CMSSignedData;

/**
 * Signs one document as a CMS (ZEP) container: the document is wrapped as a MIME entity (headers
 * naming its file and type, base64 body), the CMS signature over that entity is made by
 * SignDocumentCmsProcess, and the MIME entity is then put into the signature as its content.
 */
public class SignDocumentCmsMimeProcess extends DocumentConverter {

    /**
     * Kept from the request step because the signature comes back detached, and these exact bytes,
     * the ones that were digested, must be encapsulated afterwards.
     */
    private byte[] mimeContent;

    public SignDocumentCmsMimeProcess(MessageEntity owner, long id) {
        super(owner, id);
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        try {
            switch (message.getMessageType()) {
            case signDocumentCmsMime_request:
                return onCmsSignRequest((CmsSignRequest) message);
            case signDocumentCms_response:
                return onSignDocumentCmsResponse((SignDocumentCmsResponse) message);
            default:
                // An unknown message becomes a PROCESS_EXCEPTION reply through the catch below.
                throw new UnsupportedOperationException(String.format("Unsupported message %s. This is not message intended for process %s",
                        message.getMessageType(), getClass().getSimpleName()));
            }
        } catch (Throwable e) {
            // The exception text becomes the error message of the reply.
            return reportError(MessageCode.PROCESS_EXCEPTION, e.toString());
        }
    }

    private MessageProcessExecutionStatus onCmsSignRequest(CmsSignRequest request) throws Exception {
        // Recorded before any work that can fail, so that a later failure in this step can still
        // reply.
        sender = request.getSender();
        idForResponse = request.getTransactionId();

        DocumentInfo document = request.getDocument();
        mimeContent = MimeUtils.buildAttachmentPart(document.getName(), document.getMimeType(), document.getContent());
        // The digest covers the whole MIME entity, headers and base64 body, not the bare document
        // bytes.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(mimeContent);

        // The signer certificate is given both as a DSS CertificateToken and as the holder itself.
        CertificateHolder signer = request.getAuthentication().getCertificatePath().getFirstCertificate();
        // A time stamp is added when the request names a time stamp server.
        SignDocumentCmsRequest signRequest = new SignDocumentCmsRequest(getOwner(), digest, new Date(), new CmsSignParams(null),
                request.getVerifyInfo(), request.getCommitment(), new CertificateToken(signer.toX509Certificate()), signer,
                request.getSignatureLevel() != null, request.getSignatureLevel(), request.getAuthentication(), request.getSignature());
        // Using the process id as the transaction id lets the signing reply be routed back to this
        // process.
        signRequest.setTransactionId(getProcessId());
        return sendNextMessage(MessageLoopThreadType.SIGN_DOCUMENT, signRequest);
    }

    private MessageProcessExecutionStatus onSignDocumentCmsResponse(SignDocumentCmsResponse response) throws Exception {
        // A non-OK code or a missing signature ends with an error reply that carries the incoming
        // code and message.
        if (response.getCode() != MessageCode.OK || response.getSignature() == null) {
            return reportError(response.getCode(), response.getErrorMessage());
        }
        SignResponse signResponse = response.getSignature();
        // The result is set to OK only after encapsulation has succeeded; if it throws, the error
        // reply is sent instead.
        signResponse.setSignedDocument(encapsulate(signResponse.getSignedDocument(), mimeContent));
        signResponse.setResult(SignResult.OK);
        // The reply goes to the loop recorded at request time, under the requester's transaction
        // id rather than this process's id.
        sender.enqueue(new CmsSignResponse(idForResponse, getOwner(), signResponse));
        return MessageProcessExecutionStatus.FINAL_RUN;
    }

    /**
     * The detached signature with the signed content put inside (encapsulated content info of
     * type data); signer infos, certificates and CRLs stay as they are.
     */
    private static byte[] encapsulate(byte[] detachedSignature, byte[] content) throws Exception {
        // Reads the SignedData out of the detached ContentInfo; malformed input throws, and runMsg
        // turns that into a PROCESS_EXCEPTION reply.
        SignedData signedData = SignedData.getInstance(new CMSSignedData(detachedSignature).toASN1Structure().getContent());
        // The signer infos can be kept unchanged because they were made over the digest of these
        // same MIME bytes; only the encapsulated content changes.
        SignedData attached = new SignedData(signedData.getDigestAlgorithms(), new ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(content)),
                signedData.getCertificates(), signedData.getCRLs(), signedData.getSignerInfos());
        // The rebuilt SignedData is wrapped back into a ContentInfo of type signedData and
        // DER-encoded.
        return new ContentInfo(CMSObjectIdentifiers.signedData, attached).getEncoded("DER");
    }

    private MessageProcessExecutionStatus reportError(MessageCode code, String errorMessage) {
        log.error("CMS signing failed: {} {}", code, errorMessage);
        // Can run before the request step ever ran; then idForResponse is still 0 and sender is
        // null, so the failure is only logged.
        ResponseMessage response = new CmsSignResponse(idForResponse, getOwner(), null);
        response.setCode(code);
        response.setErrorMessage(errorMessage);
        if (sender != null) {
            sender.enqueue(response);
        }
        return MessageProcessExecutionStatus.FINAL_RUN;
    }
}
