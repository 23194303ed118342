/*
 * Decodes Base64 content from the first positional parameter and asks the SigningService to
 * display it.
 */
package app.rpc.handlers;

import app.rpc.params.DocumentBytesParams;
import app.signing3.SigningService;

import com.brisarex.dortara.launcher.rpcapi.enums.ResultCode;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

public class ShowDocumentHandler extends ServiceHandler {
    public ShowDocumentHandler(SigningService service) {
        super(service);
    }

    @Override
    public JSONRPC2Response handle(JSONRPC2Request req, Object id) {
        JSONRPC2Response response;
        try {
            var params = DocumentBytesParams.fromRequest(req);
            service.showDocument(params);
            response = new JSONRPC2Response(ResultCode.OK.value, id);
        } catch (Exception ex) {
            // Any failure, including bad Base64 or a missing parameter, still yields a normal
            // result rather than a JSON-RPC error. Clients must check the result value for
            // SHOW_DOCUMENT_FAILED.
            response = new JSONRPC2Response(ResultCode.SHOW_DOCUMENT_FAILED.value, id);
        }
        return response;
    }
}
