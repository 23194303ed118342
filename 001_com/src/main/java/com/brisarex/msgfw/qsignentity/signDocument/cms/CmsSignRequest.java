/*
 * Starts SignDocumentCmsMimeProcess, which begins on the signDocumentCmsMime_request type set
 * here. The constructor only stores its arguments and the getters return them, with no checks on
 * any value. The process reads the sender and transaction id from the base message to know where
 * to send its CmsSignResponse.
 */
package com.brisarex.msgfw.qsignentity.signDocument.cms;

import app.container.SigningContext;
import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;

/**
 * Asks for a CMS (ZEP) signature of one document of the given signature type.
 */
public class CmsSignRequest extends OutgoingMessage {

    /**
     * Wrapped as a MIME entity built from its name, mime type and content; the SHA-256 digest of
     * that entity is what gets signed.
     */
    private final DocumentInfo document;
    /**
     * Passed on as the injected signature value of the SignDocumentCmsRequest, so when it is set
     * the token is not asked to sign.
     */
    private final byte[] signature;
    private final byte[] content;
    private final boolean contentOnly;
    /**
     * When non-null, the signing request asks for a time stamp and carries this server info; null
     * means no time stamp.
     */
    private final TokenTimeStampServerInfo signatureLevel;
    private final SignatureType signatureType;
    private final DocumentInfo[] documentArray;
    /**
     * Passed unchanged into the SignDocumentCmsRequest as its validation parameters, together with
     * the commitment.
     */
    private final SignerDetailsResult verifyInfo;
    private final CommitmentEnum commitment;
    /**
     * The first certificate of its certificate path is taken as the signer, and it also travels on
     * as the token login parameters.
     */
    private final SigningContext authentication;
    private final SignatureCreationSettings settings;

    public CmsSignRequest(MessageLoopThread messageLoopThread, DocumentInfo document, byte[] signature, byte[] content,
            boolean contentOnly, TokenTimeStampServerInfo signatureLevel, SignatureType signatureType,
            DocumentInfo[] documentArray, SignerDetailsResult verifyInfo, CommitmentEnum commitment,
            SigningContext authentication, SignatureCreationSettings settings) {
        super(messageLoopThread, MessageType.signDocumentCmsMime_request);
        this.document = document;
        this.signature = signature;
        this.content = content;
        this.contentOnly = contentOnly;
        this.signatureLevel = signatureLevel;
        this.signatureType = signatureType;
        this.documentArray = documentArray;
        this.verifyInfo = verifyInfo;
        this.commitment = commitment;
        this.authentication = authentication;
        this.settings = settings;
    }

    public DocumentInfo getDocument() {
        return document;
    }

    public byte[] getSignature() {
        return signature;
    }

    public byte[] getContent() {
        return content;
    }

    public boolean isContentOnly() {
        return contentOnly;
    }

    public TokenTimeStampServerInfo getSignatureLevel() {
        return signatureLevel;
    }

    public SignatureType getSignatureType() {
        return signatureType;
    }

    public DocumentInfo[] getDocumentArray() {
        return documentArray;
    }

    public SignerDetailsResult getVerifyInfo() {
        return verifyInfo;
    }

    public CommitmentEnum getCommitment() {
        return commitment;
    }

    public SigningContext getAuthentication() {
        return authentication;
    }

    public SignatureCreationSettings getSettings() {
        return settings;
    }
}
