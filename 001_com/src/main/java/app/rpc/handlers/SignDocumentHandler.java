/*
 * Signs the document named in the request through the SigningService. A successful
 * SignedDocumentResult is kept in the public signedDocument field, from which the content,
 * signing-time and signer-identification handlers can be built.
 */
package app.rpc.handlers;

import app.rpc.params.SignDocumentParams;
import app.signing3.SignedDocumentResult;
import app.signing3.SigningService;

import com.brisarex.dortara.launcher.rpcapi.enums.ResultCode;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignDocumentHandler extends ServiceHandler {
    private static final Logger log = LogManager.getLogger(SignDocumentHandler.class);
    public SignedDocumentResult signedDocument;

    public SignDocumentHandler(SigningService service) {
        super(service);
    }

    @Override
    public JSONRPC2Response handle(JSONRPC2Request req, Object id) {
        // This runs outside the try, so a bad parameter list escapes handle as an exception
        // instead of becoming an error response.
        var params = SignDocumentParams.fromRequest(req);
        JSONRPC2Response response;
        try {
            var result = service.signDocument(params);
            if (result.code == ResultCode.OK.value) {
                response = new JSONRPC2Response(ResultCode.OK.value, id);
                this.signedDocument = result;
            } else {
                // Every non-OK code from the service is reported as the signing-cancelled error,
                // and signedDocument keeps its previous value.
                var error = new JSONRPC2Error(ResultCode.ERROR_SIGNING_CANCELLED.value, "");
                response = new JSONRPC2Response(error, id);
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            var error = new JSONRPC2Error(ResultCode.ERROR_SIGNING_CANCELLED.value, "");
            response = new JSONRPC2Response(error, id);
        }
        return response;
    }
}
