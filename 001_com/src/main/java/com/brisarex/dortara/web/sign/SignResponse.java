/*
 * Outcome of a signing request: the request id, a SignResult code, the signed document bytes and a
 * message. Three constructors cover empty, full and result-plus-message creation, and
 * SignResponseBuilder uses the full one.
 */
package com.brisarex.dortara.web.sign;

public class SignResponse {

    private String requestId;
    private SignResult result;
    private byte[] signedDocument;
    private String message;

    public SignResponse() {
    }

    public SignResponse(String requestId, SignResult result, byte[] signedDocument, String message) {
        // Calls Object's constructor explicitly, which adds nothing beyond the implicit call.
        super();
        this.requestId = requestId;
        this.result = result;
        this.signedDocument = signedDocument;
        this.message = message;
    }

    /**
     * Sets only the result code and message, leaving requestId and signedDocument null.
     */
    public SignResponse(SignResult result, String message) {
        this.result = result;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public String getRequestId() {
        return requestId;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public SignResult getResult() {
        return result;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public void setResult(SignResult result) {
        this.result = result;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public byte[] getSignedDocument() {
        return signedDocument;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public void setSignedDocument(byte[] signedDocument) {
        // Stores the caller's array itself, so later edits to that array change this response.
        this.signedDocument = signedDocument;
    }
}
