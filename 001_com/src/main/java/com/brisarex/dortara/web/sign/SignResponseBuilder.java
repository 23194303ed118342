/*
 * Fluent builder for SignResponse. create() starts with every field empty, each with-method sets
 * one field and returns this for chaining, and build() passes all four values to the full
 * constructor.
 */
package com.brisarex.dortara.web.sign;

public class SignResponseBuilder {

    private String requestId;
    private SignResult result;
    private byte[] signedDocument;
    private String message;

    public static SignResponseBuilder create() {
        return new SignResponseBuilder();
    }

    @SuppressWarnings("unused")
    public SignResponseBuilder withRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public SignResponseBuilder withResult(SignResult result) {
        this.result = result;
        return this;
    }

    public SignResponseBuilder withSignedDocument(byte[] signedDocument) {
        this.signedDocument = signedDocument;
        return this;
    }

    public SignResponseBuilder withMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Fields never set come out null. The builder can be reused, and each call makes a new
     * response that shares the same byte array.
     */
    public SignResponse build() {
        return new SignResponse(requestId, result, signedDocument, message);
    }
}
