/*
 * Returns the message of a SignedDocumentResult given at construction, which readSignedDocument
 * fills with the signed file's Base64 text. The handler is therefore built after signing, and it
 * ignores the request parameters.
 */
package app.rpc.handlers;

import app.signing3.SignedDocumentResult;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

public class GetSignedContentHandler extends JsonRpcHandler {
    private final SignedDocumentResult result;

    public GetSignedContentHandler(SignedDocumentResult result) {
        this.result = result;
    }

    @Override
    public JSONRPC2Response handle(JSONRPC2Request req, Object id) {
        return new JSONRPC2Response(result.message, id);
    }
}
