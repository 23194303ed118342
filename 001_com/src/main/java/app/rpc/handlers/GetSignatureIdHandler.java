/*
 * Returns the message of a SimpleResult fixed at construction for every call and ignores the
 * request parameters. The handler must therefore be built after the identifier has been obtained.
 */
package app.rpc.handlers;

import app.signing3.SimpleResult;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

public class GetSignatureIdHandler extends JsonRpcHandler {
    private final SimpleResult result;

    public GetSignatureIdHandler(SimpleResult result) {
        this.result = result;
    }

    @Override
    public JSONRPC2Response handle(JSONRPC2Request req, Object id) {
        return new JSONRPC2Response(result.message, id);
    }
}
