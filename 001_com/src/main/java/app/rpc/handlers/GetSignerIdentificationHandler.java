/*
 * Replies with the signer identification from the metadata of a SignedDocumentResult fixed at
 * construction. SignedDocumentResult.cancelled leaves metadata null, so a cancelled result makes
 * handle throw NullPointerException.
 */
package app.rpc.handlers;

import app.signing3.SignedDocumentResult;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

public class GetSignerIdentificationHandler extends JsonRpcHandler {
    private final SignedDocumentResult result;

    public GetSignerIdentificationHandler(SignedDocumentResult result) {
        this.result = result;
    }

    @Override
    public JSONRPC2Response handle(JSONRPC2Request req, Object id) {
        return new JSONRPC2Response(result.getMetadata().getSignerIdentification(), id);
    }
}
