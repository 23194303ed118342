/*
 * Collects the fourteen constructor arguments of AsiceSignRequest through chained setters and
 * hands them over in one build call, so callers need not pass a long positional list. Each setter
 * stores its value and returns the same builder. Nothing is validated or defaulted, and values may
 * be set in any order or more than once, with the last call winning.
 */
package landatia;

import app.container.SigningContext;
import app.message.MessageLoopThread;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignatureCreationSettings;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;

import java.util.Date;
import java.util.List;

public class AsiceSignRequestBuilder {

    /**
     * Becomes the message loop the request is sent from. The name differs from the constructor
     * parameter, but the value is passed in its first position.
     */
    private MessageLoopThread process;
    private List<DocumentInfo> documents;
    /**
     * Left null unless set. A non-null value makes SignDocumentProcess sign with it directly
     * instead of asking the token for a signature.
     */
    private byte[] signatureValue;
    private byte[] data;
    /**
     * Stays false when setDetached is never called.
     */
    private boolean detached;
    private SignatureType signatureType;
    private TokenTimeStampServerInfo options;
    private DocumentInfo[] documentArray;
    private SignerDetailsResult verifyResult;
    private CommitmentEnum commitment;
    /**
     * Source of the certificate path and of the provider passed along in the key and sign-data
     * token requests.
     */
    private SigningContext certificateProvider;
    private SignatureCreationSettings settings;
    private String name;
    private Date signingTime;

    public static AsiceSignRequestBuilder create() {
        return new AsiceSignRequestBuilder();
    }

    public AsiceSignRequestBuilder setProcess(MessageLoopThread process) {
        this.process = process;
        return this;
    }

    public AsiceSignRequestBuilder setDocuments(List<DocumentInfo> documents) {
        this.documents = documents;
        return this;
    }

    public AsiceSignRequestBuilder setSignatureValue(byte[] signatureValue) {
        this.signatureValue = signatureValue;
        return this;
    }

    public AsiceSignRequestBuilder setData(byte[] data) {
        this.data = data;
        return this;
    }

    public AsiceSignRequestBuilder setDetached(boolean detached) {
        this.detached = detached;
        return this;
    }

    public AsiceSignRequestBuilder setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
        return this;
    }

    public AsiceSignRequestBuilder setOptions(TokenTimeStampServerInfo options) {
        this.options = options;
        return this;
    }

    public AsiceSignRequestBuilder setDocumentArray(DocumentInfo[] documentArray) {
        this.documentArray = documentArray;
        return this;
    }

    public AsiceSignRequestBuilder setVerifyResult(SignerDetailsResult verifyResult) {
        this.verifyResult = verifyResult;
        return this;
    }

    public AsiceSignRequestBuilder setCommitment(CommitmentEnum commitment) {
        this.commitment = commitment;
        return this;
    }

    public AsiceSignRequestBuilder setCertificateProvider(SigningContext certificateProvider) {
        this.certificateProvider = certificateProvider;
        return this;
    }

    public AsiceSignRequestBuilder setSettings(SignatureCreationSettings settings) {
        this.settings = settings;
        return this;
    }

    public AsiceSignRequestBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public AsiceSignRequestBuilder setSigningTime(Date signingTime) {
        this.signingTime = signingTime;
        return this;
    }

    /**
     * Builds the ASiC-E sign request.
     *
     * @return the ASiC-E sign request
     */
    public AsiceSignRequest build() {
        // Any field not set goes through as null, or as false for detached. The builder keeps its
        // values, so calling build again yields another request that shares the same arrays and
        // list.
        return new AsiceSignRequest(process, documents, signatureValue, data, detached, signatureType, options,
                documentArray, verifyResult, commitment, certificateProvider, settings, name, signingTime);
    }
}
