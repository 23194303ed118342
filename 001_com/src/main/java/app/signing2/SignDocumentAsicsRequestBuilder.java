/*
 * Collects the signing inputs one at a time and then creates a SignDocumentAsicsRequest with them.
 * Each with-method stores its argument in the matching field and returns the same builder, so
 * calls can be chained from create() through to build(). A field that is never set keeps its Java
 * default: null for objects and false for the detached flag. build() passes those values on as
 * they are, with no checks.
 */
package app.signing2;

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

public class SignDocumentAsicsRequestBuilder {

    private MessageLoopThread context;
    private List<DocumentInfo> documents;
    private byte[] data;
    private byte[] content;
    private boolean detached;
    private SignatureType signatureType;
    private TokenTimeStampServerInfo commitment;
    private DocumentInfo[] documentArray;
    private SignerDetailsResult verifyResult;
    private CommitmentEnum commitmentEnum;
    private SigningContext settingsRef;
    private SignatureCreationSettings settings;
    private String name;
    private Date signingTime;

    /**
     * Returns a new, empty builder on each call, so builders are never shared between callers.
     */
    public static SignDocumentAsicsRequestBuilder create() {
        return new SignDocumentAsicsRequestBuilder();
    }

    public SignDocumentAsicsRequestBuilder withContext(MessageLoopThread context) {
        this.context = context;
        return this;
    }

    /**
     * Stores the caller's list reference itself. Changes the caller makes to that list before
     * build() is called are therefore seen by the request.
     */
    public SignDocumentAsicsRequestBuilder withDocuments(List<DocumentInfo> documents) {
        this.documents = documents;
        return this;
    }


    public SignDocumentAsicsRequestBuilder withContent(byte[] content) {
        this.content = content;
        return this;
    }

    /**
     * Sets the value that build() passes as the constructor's detached argument. If this is never
     * called, that argument is false.
     */
    public SignDocumentAsicsRequestBuilder withFlag(boolean detached) {
        this.detached = detached;
        return this;
    }

    public SignDocumentAsicsRequestBuilder withSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
        return this;
    }

    public SignDocumentAsicsRequestBuilder withCommitment(TokenTimeStampServerInfo commitment) {
        this.commitment = commitment;
        return this;
    }

    /**
     * Stores the array reference, not a copy, in the same way as withDocuments.
     */
    public SignDocumentAsicsRequestBuilder withDocumentArray(DocumentInfo[] documentArray) {
        this.documentArray = documentArray;
        return this;
    }

    public SignDocumentAsicsRequestBuilder withVerifyResult(SignerDetailsResult verifyResult) {
        this.verifyResult = verifyResult;
        return this;
    }

    public SignDocumentAsicsRequestBuilder withCommitmentEnum(CommitmentEnum commitmentEnum) {
        this.commitmentEnum = commitmentEnum;
        return this;
    }

    public SignDocumentAsicsRequestBuilder withSettingsRef(SigningContext settingsRef) {
        this.settingsRef = settingsRef;
        return this;
    }

    public SignDocumentAsicsRequestBuilder withSettings(SignatureCreationSettings settings) {
        this.settings = settings;
        return this;
    }

    /**
     * Sets the value that build() passes as signingTime. If this is never called, that argument is
     * null.
     */
    public SignDocumentAsicsRequestBuilder withDate(Date signingTime) {
        this.signingTime = signingTime;
        return this;
    }


    /**
     * Each call creates a new request from the builder's current field values, so one builder can
     * produce several requests. A field changed between two calls affects only the later request.
     * The argument order here must match the SignDocumentAsicsRequest constructor exactly.
     */
    public SignDocumentAsicsRequest build() {
        return new SignDocumentAsicsRequest(
                context,
                documents,
                data,
                content,
                detached,
                signatureType,
                commitment,
                documentArray,
                verifyResult,
                commitmentEnum,
                settingsRef,
                settings,
                name,
                signingTime);
    }

}
