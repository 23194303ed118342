/*
 * Gathers the inputs of a signing request through chained setters and builds one
 * SigningRequests.SignRequest from them. Use create(), then setters in any order, then build();
 * each setter stores its argument and returns the same builder. Unset references stay null and
 * unset booleans stay false. Some builder fields reach the request under other names: dataFiles
 * becomes files, signature becomes extraData and date becomes signingTime.
 */
package com.brisarex.dortara.web;

import com.brisarex.dortara.app.utils.SigningProfileHolder;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.ContainerType;
import com.brisarex.dortara.web.common.SignaturePlaceInfo;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;

import java.util.Date;
import java.util.List;

public class SignRequestBuilder {
    private List<Attachment> dataFiles;
    private byte[] content;
    private SignatureType signatureType;
    private ContainerType containerType;
    private SigningProfileHolder settings;
    private boolean verifyChain;
    private boolean checkRevocation;
    private TokenTimeStampServerInfo options;
    private Attachment[] dataFileArray;
    private SignaturePlaceInfo config;
    private CommitmentEnum commitment;
    private TokenLoginManager tokenLogin;
    /**
     * Reaches the request in its extraData slot, since SignRequest has no field named signature.
     */
    private byte[] signature;
    private String label;
    /**
     * Passed last to the constructor, where it becomes the request's signingTime.
     */
    private java.util.Date date;

    /**
     * Each call returns a new, empty builder; builders share no state.
     */
    public static SignRequestBuilder create() {
        return new SignRequestBuilder();
    }

    /**
     * Stored by reference. This list and dataFileArray are kept apart, and both reach the request.
     */
    public SignRequestBuilder setDataFiles(List<Attachment> dataFiles) {
        this.dataFiles = dataFiles;
        return this;
    }

    public SignRequestBuilder setContent(byte[] content) {
        this.content = content;
        return this;
    }

    public SignRequestBuilder setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
        return this;
    }

    public SignRequestBuilder setContainerType(ContainerType containerType) {
        this.containerType = containerType;
        return this;
    }

    public SignRequestBuilder setSettings(SigningProfileHolder settings) {
        this.settings = settings;
        return this;
    }

    public SignRequestBuilder setVerifyChain(boolean verifyChain) {
        this.verifyChain = verifyChain;
        return this;
    }

    public SignRequestBuilder setCheckRevocation(boolean checkRevocation) {
        this.checkRevocation = checkRevocation;
        return this;
    }

    /**
     * Whether XML forms are signed wrapped in an XDCF XML data container (user preference); it
     * reaches the request as its verifyChain (see build), for which SignService names them .xdcf.
     */
    public SignRequestBuilder setUseXdcfXmlDataContainer(boolean useXdcfXmlDataContainer) {
        this.checkRevocation = useXdcfXmlDataContainer;
        return this;
    }

    public SignRequestBuilder setOptions(TokenTimeStampServerInfo options) {
        this.options = options;
        return this;
    }

    public SignRequestBuilder setDataFileArray(Attachment[] dataFileArray) {
        this.dataFileArray = dataFileArray;
        return this;
    }

    public SignRequestBuilder setConfig(SignaturePlaceInfo config) {
        this.config = config;
        return this;
    }

    public SignRequestBuilder setCommitment(CommitmentEnum commitment) {
        this.commitment = commitment;
        return this;
    }

    public SignRequestBuilder setTokenLogin(TokenLoginManager tokenLogin) {
        this.tokenLogin = tokenLogin;
        return this;
    }

    public SignRequestBuilder setSignature(byte[] signature) {
        this.signature = signature;
        return this;
    }

    public SignRequestBuilder setDate(java.util.Date date) {
        this.date = date;
        return this;
    }

    /**
     * Arguments are positional and must follow the SignRequest constructor's order. content and
     * signature share the type byte[], so a misplaced one would still compile. Each call builds a
     * new request from the current field values. Building twice therefore gives two requests that
     * share the same arrays and lists.
     */
    public SigningRequests.SignRequest build() {
        return new SigningRequests.SignRequest(
                dataFiles,
                content,
                signatureType,
                containerType,
                settings,
                checkRevocation, // the two flags are passed in swapped order
                verifyChain,
                options,
                dataFileArray,
                config,
                commitment,
                tokenLogin,
                signature,
                label, // no setter, always null
                date
        );
    }
}
