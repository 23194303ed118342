/*
 * Stores a document description, prepared before the call, into the shared SigningService, where
 * SigningService subclasses read it through getRequest. The request's own parameters are ignored,
 * and the reply is always ResultCode.OK.
 */
package app.rpc.handlers;

import app.rpc.params.DocumentParams;
import app.signing3.SigningService;

import com.brisarex.dortara.launcher.rpcapi.enums.ResultCode;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

public class SetDocumentHandler extends ServiceHandler {
    private final DocumentParams document;

    public SetDocumentHandler(SigningService service, DocumentParams document) {
        super(service);
        this.document = document;
    }

    @Override
    public JSONRPC2Response handle(JSONRPC2Request req, Object id) {
        service.setRequest(document);
        return new JSONRPC2Response(ResultCode.OK.value, id);
    }
}
