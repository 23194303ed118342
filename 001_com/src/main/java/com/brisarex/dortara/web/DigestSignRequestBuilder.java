/*
 * Collects the inputs of a digest signing request through chained setters and turns them into one
 * SigningRequests.DigestSignRequest. Call create(), then any subset of setters in any order, then
 * build(). Each setter stores its argument, returns the same builder and overwrites any earlier
 * value. Fields never set keep Java defaults, so references reach the request as null and flag as
 * false.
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

import java.security.KeyStore;
import java.util.Date;
import java.util.List;

public class DigestSignRequestBuilder {
    private byte[] content;
    private SignaturePlaceInfo config;
    private List<Attachment> dataFiles;
    private byte[] signature;
    private SignatureType signatureType;
    private ContainerType containerType;
    /**
     * A primitive, so it stays false unless setFlag is called, and it is passed to the request
     * unchanged.
     */
    private boolean flag;
    private TokenTimeStampServerInfo options;
    private CommitmentEnum commitment;
    private KeyStore.PasswordProtection passwordProtection;
    private TokenLoginManager tokenLogin;
    private Attachment[] dataFileArray;
    private Date date;
    private SigningProfileHolder settings;

    /**
     * Each call returns a fresh builder with no shared state. A single builder that is built twice
     * yields two requests holding the same references.
     */
    public static DigestSignRequestBuilder create() {
        return new DigestSignRequestBuilder();
    }

    public DigestSignRequestBuilder setContent(byte[] content) {
        this.content = content;
        return this;
    }

    public DigestSignRequestBuilder setConfig(SignaturePlaceInfo config) {
        this.config = config;
        return this;
    }

    public DigestSignRequestBuilder setDataFiles(List<Attachment> dataFiles) {
        this.dataFiles = dataFiles;
        return this;
    }

    public DigestSignRequestBuilder setSignature(byte[] signature) {
        this.signature = signature;
        return this;
    }

    public DigestSignRequestBuilder setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
        return this;
    }

    public DigestSignRequestBuilder setContainerType(ContainerType containerType) {
        this.containerType = containerType;
        return this;
    }

    public DigestSignRequestBuilder setFlag(boolean flag) {
        this.flag = flag;
        return this;
    }

    public DigestSignRequestBuilder setOptions(TokenTimeStampServerInfo options) {
        this.options = options;
        return this;
    }

    public DigestSignRequestBuilder setCommitment(CommitmentEnum commitment) {
        this.commitment = commitment;
        return this;
    }

    public DigestSignRequestBuilder setTokenLogin(TokenLoginManager tokenLogin) {
        this.tokenLogin = tokenLogin;
        return this;
    }

    /**
     * Kept apart from the dataFiles list; build passes both through independently, and neither is
     * derived from the other.
     */
    public DigestSignRequestBuilder setDataFileArray(Attachment[] dataFileArray) {
        this.dataFileArray = dataFileArray;
        return this;
    }

    public DigestSignRequestBuilder setDate(Date date) {
        this.date = date;
        return this;
    }

    public DigestSignRequestBuilder setSettings(SigningProfileHolder settings) {
        this.settings = settings;
        return this;
    }

    /**
     * Arguments are positional, so their order must match the DigestSignRequest constructor
     * exactly. content and signature are both byte arrays, so swapping them would still compile
     * and put each array in the other's slot. Arrays and lists go in by reference, so later
     * changes the caller makes to them show up in the built request.
     */
    public SigningRequests.DigestSignRequest build() {
        return new SigningRequests.DigestSignRequest(
                content,
                config,
                dataFiles,
                signature,
                signatureType,
                containerType,
                flag,
                options,
                commitment,
                passwordProtection, // never set
                tokenLogin,
                dataFileArray,
                date,
                settings
        );
    }
}
