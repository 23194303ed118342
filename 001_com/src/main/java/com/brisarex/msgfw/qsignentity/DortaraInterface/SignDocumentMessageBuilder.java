/*
 * Collects signing-request values through chained setters, each storing its argument and returning
 * the same builder. build then hands them all to the SignDocumentMessage constructor that also
 * takes a document array. Nothing is validated: a value never set reaches the message as null, or
 * false for enabled. The builder can be reused, and each build creates a new message that shares
 * the same references.
 */
package com.brisarex.msgfw.qsignentity.DortaraInterface;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.ContainerType;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.dortara.app.utils.SigningProfileHolder;

import app.container.SigningContext;

import java.util.Date;
import java.util.List;

public class SignDocumentMessageBuilder {
    private SignDocumentProcess owner;
    private MessageType messageType = MessageType.signDocument_qseRequest;

    /**
     * SignDocumentProcess takes the file name and content from the first entry, so a message built
     * without a non-empty list fails there.
     */
    private List<DocumentInfo> documents;
    private byte[] data;
    private SignatureType signatureType;
    /**
     * A primitive, so an unset flag becomes false; SignDocumentProcess passes it downstream as the
     * detached, content-only or flag option.
     */
    private boolean enabled;
    private TokenTimeStampServerInfo options;
    /**
     * Optional; if never set, the message's getDocumentArray returns null, which the CMS, ASiCe
     * and ASiCs paths pass on unchanged.
     */
    private DocumentInfo[] documentArray;
    private SignerDetailsResult validationData;
    private CommitmentEnum commitment;
    private ContainerType containerType;
    private SigningProfileHolder context;
    /**
     * Ends up in the message's signingOptions field, which getSignerInfo returns, not in the
     * message's XadesSkConfig signerInfo field.
     */
    private SigningContext signerInfo;
    private Date signingTime;
    private SignatureCreationSettings settings;

    public SignDocumentMessageBuilder setOwner(SignDocumentProcess owner) {
        this.owner = owner;
        return this;
    }

    public SignDocumentMessageBuilder setDocuments(List<DocumentInfo> documents) {
        this.documents = documents;
        return this;
    }

    public SignDocumentMessageBuilder setData(byte[] data) {
        this.data = data;
        return this;
    }

    public SignDocumentMessageBuilder setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
        return this;
    }

    public SignDocumentMessageBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SignDocumentMessageBuilder setOptions(TokenTimeStampServerInfo options) {
        this.options = options;
        return this;
    }

    public SignDocumentMessageBuilder setDocumentArray(DocumentInfo[] documentArray) {
        this.documentArray = documentArray;
        return this;
    }

    public SignDocumentMessageBuilder setValidationData(SignerDetailsResult validationData) {
        this.validationData = validationData;
        return this;
    }

    public SignDocumentMessageBuilder setCommitment(CommitmentEnum commitment) {
        this.commitment = commitment;
        return this;
    }

    public SignDocumentMessageBuilder setContainerType(ContainerType containerType) {
        this.containerType = containerType;
        return this;
    }

    public SignDocumentMessageBuilder setContext(SigningProfileHolder context) {
        this.context = context;
        return this;
    }

    public SignDocumentMessageBuilder setSignerInfo(SigningContext signerInfo) {
        this.signerInfo = signerInfo;
        return this;
    }

    public SignDocumentMessageBuilder setSigningTime(Date signingTime) {
        this.signingTime = signingTime;
        return this;
    }

    public SignDocumentMessageBuilder setSettings(SignatureCreationSettings settings) {
        this.settings = settings;
        return this;
    }

    /**
     * Always uses the constructor that takes documentArray, so the resulting message has type
     * signDocument_qseRequest and a document array that is null unless setDocumentArray was
     * called.
     */
    public SignDocumentMessage build() {
        return new SignDocumentMessage(owner, documents, data, signatureType, containerType, context, enabled, options, validationData, commitment, signerInfo, signingTime, settings, documentArray);
    }
}
