package com.brisarex.msgfw.qsignentity.signDocument.cms;

import app.container.SigningContext;
import app.message.MessageLoopThread;

import com.brisarex.crypto.signcontainers.cms.CmsSignParams;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.dortara.x509.CertificateHolder;

import eu.europa.esig.dss.model.x509.CertificateToken;

import java.util.Date;

/**
 * Asks for a CMS signature over a document digest, signed on the token of the login parameters
 * (or with a signature value given beforehand), optionally timestamped.
 */
public class SignDocumentCmsRequest extends CmsSignRequestBase {
    private final CertificateToken signerDetails;
    private final CertificateHolder signerInfo;
    private final boolean addTimeStamp;
    private final TokenTimeStampServerInfo tsTokenInfo;
    private final SigningContext tokenLoginParameters;
    /**
     * Stored and returned as given, without a copy, so the caller must not change the array once
     * the request is built.
     */
    private final byte[] injectedSignatureValue;

    /**
     * No argument is checked here; nulls are stored as they come.
     */
    public SignDocumentCmsRequest(MessageLoopThread sender, byte[] digest, Date date, CmsSignParams params,
            SignerDetailsResult validationParams, CommitmentEnum commitment, CertificateToken signerDetails,
            CertificateHolder signerInfo, boolean addTimeStamp, TokenTimeStampServerInfo tsTokenInfo,
            SigningContext tokenLoginParameters, byte[] injectedSignatureValue) {
        // The message type is fixed; the reply to this request is a SignDocumentCmsResponse.
        super(sender, MessageType.signDocumentCms_request, digest, date, params, validationParams, commitment);
        this.signerDetails = signerDetails;
        this.signerInfo = signerInfo;
        this.addTimeStamp = addTimeStamp;
        this.tsTokenInfo = tsTokenInfo;
        this.tokenLoginParameters = tokenLoginParameters;
        this.injectedSignatureValue = injectedSignatureValue;
    }

    /**
     * The signer certificate that goes into the signature.
     */
    public CertificateToken getSignerDetails() {
        return signerDetails;
    }

    /**
     * The signer certificate whose key checks the signature value.
     */
    public CertificateHolder getSignerInfo() {
        return signerInfo;
    }

    /**
     * When false, tsTokenInfo is still stored and returned as given.
     */
    public boolean isAddTimeStamp() {
        return addTimeStamp;
    }

    public TokenTimeStampServerInfo getTsTokenInfo() {
        return tsTokenInfo;
    }

    public SigningContext getTokenLoginParameters() {
        return tokenLoginParameters;
    }

    /**
     * A signature value computed elsewhere; when set, the token is not asked to sign.
     */
    public byte[] getInjectedSignatureValue() {
        return injectedSignatureValue;
    }
}
