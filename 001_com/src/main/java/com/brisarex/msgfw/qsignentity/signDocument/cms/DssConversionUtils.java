package com.brisarex.msgfw.qsignentity.signDocument.cms;

import app.message.MessageLoopThread;

import com.brisarex.crypto.signcontainers.cms.CmsSignParams;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.CommitmentEnum;

import eu.europa.esig.dss.token.DSSPrivateKeyEntry;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * Asks for the digest that the signer's token has to sign for a CMS signature over a document
 * digest (the first step of signing outside this application).
 */
public class DssConversionUtils extends CmsSignRequestBase {
    private final X509Certificate signerCertificate;
    private final DSSPrivateKeyEntry signerDetails;

    /**
     * This sends calculateDigestCms_request. The digest, date, signing parameters, validation
     * details and commitment go to CmsSignRequestBase; only the signer certificate and key entry
     * are kept here.
     */
    public DssConversionUtils(MessageLoopThread sender, byte[] digest, Date date, CmsSignParams params,
            SignerDetailsResult validationParams, CommitmentEnum commitment, X509Certificate signerCertificate,
            DSSPrivateKeyEntry signerDetails) {
        super(sender, MessageType.calculateDigestCms_request, digest, date, params, validationParams, commitment);
        this.signerCertificate = signerCertificate;
        this.signerDetails = signerDetails;
    }

    public X509Certificate getSignerCertificate() {
        return signerCertificate;
    }

    public DSSPrivateKeyEntry getSignerDetails() {
        return signerDetails;
    }
}
