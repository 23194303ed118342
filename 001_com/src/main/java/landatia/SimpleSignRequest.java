/*
 * Describes a digest calculation for an ASiC-E signature, and its message type sends it through
 * SignDocumentHandler to DigestCalculationProcessor. Only the message loop is set at construction.
 * The remaining values are exposed through getters that answer the CalculateDigestRequestInterface
 * contract.
 */
package landatia;

import requestapi.CalculateDigestRequestInterface;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;

import java.util.Date;
import java.util.List;

/**
 * The Class SimpleSignRequest.
 */
public class SimpleSignRequest extends OutgoingMessage implements CalculateDigestRequestInterface {

    private List<DocumentInfo> documents;
    private byte[] data;
    private CertificatePath certificate;
    private SignerDetailsResult verifyResult;
    private CommitmentEnum commitment;
    private Date signingTime;
    private SignatureCreationSettings settings;

    public SimpleSignRequest(MessageLoopThread messageLoop) {
        // SignDocumentHandler routes calculateDigestAsice_request to DigestCalculationProcessor
        // rather than to SignDocumentProcess.
        super(messageLoop, MessageType.calculateDigestAsice_request);
    }

    @Override
    public CommitmentEnum getCommitment() {
        return commitment;
    }

    public List<DocumentInfo> getDocumentList() {
        return documents;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public CertificatePath getCertificate() {
        return certificate;
    }

    @Override
    public SignerDetailsResult getVerifyResult() {
        return verifyResult;
    }

    @Override
    public Date getSigningTime() {
        return signingTime;
    }

    @Override
    public SignatureCreationSettings getSettings() {
        return settings;
    }

    @Override
    public List<DocumentInfo> getDocuments() {
        // Delegates to getDocumentList, so both accessors return the same list instance.
        return getDocumentList();
    }

    @Override
    public boolean isDetached() {
        // Fixed to false: this request never asks for a detached signature.
        return false;
    }

    @Override
    public TokenTimeStampServerInfo getOptions() {
        // Carries no time-stamp server information, so callers get null here.
        return null;
    }


}
