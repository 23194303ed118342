/*
 * Base for outgoing CMS signing messages. It holds the sign parameters, the precomputed digest,
 * the signing date, the signer validation details and the commitment, all read through getters.
 */
package com.brisarex.msgfw.qsignentity.signDocument.cms;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.crypto.signcontainers.cms.CmsSignParams;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.CommitmentEnum;

import java.util.Date;

abstract class CmsSignRequestBase extends OutgoingMessage {
    private final CmsSignParams params;
    private final byte[] digest;
    /**
     * Not final because the constructor replaces a null date. Passing null stamps the message with
     * the time it was built, so getDate() never returns null.
     */
    private Date date;
    private final SignerDetailsResult validationParams;
    private final CommitmentEnum commitment;

    public CmsSignRequestBase(MessageLoopThread sender, MessageType messageType, byte[] digest, Date date,
            CmsSignParams params, SignerDetailsResult validationParams, CommitmentEnum commitment) {
        // Built without a transaction id, unlike AfterSignCmsRequest, which passes one to its
        // base.
        super(sender, messageType);
        this.digest = digest;
        this.date = date;
        this.params = params;
        if (date == null)
            this.date = new Date();
        this.validationParams = validationParams;
        this.commitment = commitment;
    }

    public CommitmentEnum getCommitment() {
        return commitment;
    }

    public Date getDate() {
        return date;
    }

    public byte[] getDigest() {
        return digest;
    }

    public SignerDetailsResult getValidationParams() {
        return validationParams;
    }

    public CmsSignParams getParams() {
        return params;
    }
}
