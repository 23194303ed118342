/*
 * Collects the inputs of one signature verification for a VerifySignatureProcess, sent as a
 * verifySignature_qseRequest. Document, validation algorithm, validation time and certificate are
 * set through chained setters that return this. VerifySignatureProcess reads every getter when it
 * builds its PlaceFormatter message.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import app.message.ProcessMessage;

import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.document.DocumentContentValidationAlgorithmEnum;
import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

public class VerifySignatureRequest extends ProcessMessage<VerifySignatureProcess> {
    /**
     * The document must be set before the message is handled, because VerifySignatureProcess calls
     * getContent() and getName() on it.
     */
    private DocumentInfo document;
    private byte[] signatureValue;
    private Date validationTime;
    private Date signingTime;
    private byte[] certificate;
    /**
     * Fields with no setter here keep their Java defaults when read: null for signingTime and
     * signatureValue, and false for ignoreValidity. Detached keeps its explicit false.
     */
    private boolean detached = false;
    private boolean ignoreValidity;
    private DocumentContentValidationAlgorithmEnum validationAlgorithm;

    public VerifySignatureRequest(VerifySignatureProcess process) {
        super(MessageType.verifySignature_qseRequest, process);
    }

    public VerifySignatureRequest setDocument(DocumentInfo document) {
        this.document = document;
        return this;
    }

    public VerifySignatureRequest setValidationAlgorithm(DocumentContentValidationAlgorithmEnum validationAlgorithmEnum) {
        this.validationAlgorithm = validationAlgorithmEnum;
        return this;
    }

    public VerifySignatureRequest setValidationTime(Date validationTime) {
        this.validationTime = validationTime;
        return this;
    }

    public VerifySignatureRequest setCertificate(byte[] certificate) {
        this.certificate = certificate;
        return this;
    }

    public DocumentInfo getDocument() {
        return document;
    }

    public Date getSigningTime() {
        return signingTime;
    }

    public boolean isIgnoreValidity() {
        return ignoreValidity;
    }

    public boolean isDetached() {
        return detached;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public Date getValidationTime() {
        return validationTime;
    }

    public byte[] getSignatureValue() {
        return signatureValue;
    }

    public DocumentContentValidationAlgorithmEnum getValidationAlgorithm() {
        return validationAlgorithm;
    }
}
