/*
 * Wraps a request to sign binary content as a message of type createContainer_qseRequest. The
 * constructor passes every argument to the SignDocumentMessage parent and also keeps its own
 * reference to the content bytes, which getContent returns.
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

public class BinaryContentQseRequest extends SignDocumentMessage {
    /**
     * Holds the same array reference that goes to the parent constructor. It is not copied, so
     * later changes by the caller show through here.
     */
    private byte[] content;

    public BinaryContentQseRequest(SignDocumentProcess owner, List<DocumentInfo> documents, byte[] content, SignatureType signatureType, ContainerType containerType, SigningProfileHolder context, boolean enabled, TokenTimeStampServerInfo options, SignerDetailsResult validationData, CommitmentEnum commitment, SigningContext sign, Date signingTime, SignatureCreationSettings settings) {
        // The message type is fixed here, so callers cannot choose it.
        super(owner, MessageType.createContainer_qseRequest, documents, content, signatureType, containerType, context, enabled, options, validationData, commitment, sign, signingTime, settings);
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
