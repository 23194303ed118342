/*
 * Builds a SigningRequests.SignatureLevelRequest from a data file, a target signature level, an
 * enabled flag and time-stamp server options. create() starts an empty builder, each setter stores
 * one value and returns the builder, and build() passes the four values to the request in
 * constructor order. Values never set arrive as null, or as false for the flag.
 */
package com.brisarex.dortara.web;

import com.brisarex.dortara.dss.signing.DssSignerProxy;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;

public class SignatureLevelRequestBuilder {
    private Attachment dataFile;
    private DssSignerProxy.SignatureLevelClass signatureLevel;
    private boolean enabled;
    private TokenTimeStampServerInfo options;

    public static SignatureLevelRequestBuilder create() {
        return new SignatureLevelRequestBuilder();
    }

    public SignatureLevelRequestBuilder setDataFile(Attachment dataFile) {
        this.dataFile = dataFile;
        return this;
    }

    public SignatureLevelRequestBuilder setSignatureLevel(DssSignerProxy.SignatureLevelClass signatureLevel) {
        this.signatureLevel = signatureLevel;
        return this;
    }

    /**
     * A primitive, so the request gets false unless this is called.
     */
    public SignatureLevelRequestBuilder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SignatureLevelRequestBuilder setOptions(TokenTimeStampServerInfo options) {
        this.options = options;
        return this;
    }

    public SigningRequests.SignatureLevelRequest build() {
        return new SigningRequests.SignatureLevelRequest(
                dataFile,
                signatureLevel,
                enabled,
                options
        );
    }
}
