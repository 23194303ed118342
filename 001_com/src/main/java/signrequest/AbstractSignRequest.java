/*
 * Holds every parameter of a document signing request as a message. The subclass supplies the
 * message type, and all other values are fixed at construction and read back through getters that
 * serve SignDocumentRequestInterface and Authenticable. SignDocumentProcess reads the documents,
 * signature value and certificate provider to drive signing. The certificate is derived from the
 * provider on each call instead of being stored.
 */
package signrequest;

import requestapi.Authenticable;
import requestapi.SignDocumentRequestInterface;

import app.container.SigningContext;
import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;

import java.util.Date;
import java.util.List;

public abstract class AbstractSignRequest extends OutgoingMessage implements SignDocumentRequestInterface, Authenticable {
    private final SigningContext certificateProvider;
    private final List<DocumentInfo> documents;
    /**
     * The arrays and the list are kept as given, not copied, so later changes the caller makes are
     * visible through the getters.
     */
    private final byte[] data;
    private final boolean detached;
    private final SignatureType signatureType;
    private final TokenTimeStampServerInfo options;
    private final DocumentInfo[] documentArray;
    private final SignerDetailsResult verifyResult;
    private final CommitmentEnum commitment;
    /**
     * When non-null, SignDocumentProcess signs with this value directly and skips the private key
     * and sign-data token requests.
     */
    private final byte[] signatureValue;
    private final SignatureCreationSettings settings;
    private String name;
    private Date signingTime;

    public AbstractSignRequest(MessageLoopThread messageLoop, MessageType messageType,
                               List<DocumentInfo> documents, byte[] signatureValue, byte[] data, boolean detached, SignatureType signatureType,
                               TokenTimeStampServerInfo options, DocumentInfo[] documentArray, SignerDetailsResult verifyResult,
                               CommitmentEnum commitment, SigningContext certificateProvider, SignatureCreationSettings settings, String name, Date signingTime) {
        // The message type comes from the subclass, for example signDocumentAsice_request for
        // AsiceSignRequest, and it decides how SignDocumentHandler routes the request.
        super(messageLoop, messageType);
        this.documents = documents;
        this.data = data;
        this.detached = detached;
        this.signatureType = signatureType;
        this.options = options;
        this.documentArray = documentArray;
        this.verifyResult = verifyResult;
        this.commitment = commitment;
        this.certificateProvider = certificateProvider;
        this.settings = settings;
        this.name = name;
        this.signingTime = signingTime;
        this.signatureValue = signatureValue;
    }

    @Override
    public CommitmentEnum getCommitment() {
        return commitment;
    }

    @Override
    public SignerDetailsResult getVerifyResult() {
        return verifyResult;
    }

    public SignatureType getSignatureType() {
        return signatureType;
    }

    @Override
    public boolean isDetached() {
        // Passed through unchanged. AsiceSignRequestBuilder leaves it false unless setDetached is
        // called.
        return detached;
    }

    @Override
    public List<DocumentInfo> getDocuments() {
        return documents;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public TokenTimeStampServerInfo getOptions() {
        return options;
    }

    @Override
    public SigningContext getCertificateProvider() {
        return certificateProvider;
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
    public byte[] getSignatureValue() {
        return signatureValue;
    }

    @Override
    public CertificatePath getCertificate() {
        // Reads the path from the provider on every call. With no provider the request has no
        // certificate, and null is returned.
        if (getCertificateProvider() != null)
            return getCertificateProvider().getCertificatePath();
        return null;
    }
}
