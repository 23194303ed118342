/*
 * Asks the SigningService for a signature identifier and keeps the outcome in the public result
 * field, where callers can read it after handle returns. An OK code gives a success reply. Any
 * other code gives a JSON-RPC error with code 1 and an empty message.
 */
package app.rpc.handlers;

import app.rpc.params.SignatureIdParams;
import app.signing3.SimpleResult;
import app.signing3.SigningService;

import com.brisarex.dortara.launcher.rpcapi.enums.ResultCode;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConvertToPdfaPortalHandler extends ServiceHandler {
    private static final Logger log = LogManager.getLogger(ConvertToPdfaPortalHandler.class);

    /**
     * Left unchanged when parsing or the service call throws.
     */
    public SimpleResult result;

    public ConvertToPdfaPortalHandler(SigningService service) {
        super(service);
    }

    @Override
    public JSONRPC2Response handle(JSONRPC2Request req, Object id) {
        JSONRPC2Response response;
        try {
            var params = SignatureIdParams.fromRequest(req);
            this.result = service.getSignatureId(params);
            if (this.result.code == ResultCode.OK.value) response = new JSONRPC2Response(ResultCode.OK.value, id);
            else {
                var error = new JSONRPC2Error(1, "");
                response = new JSONRPC2Response(error, id);
            }
        } catch (Exception ex) {
            var msg = "Chyba pri volan\u00ed ConvertToPDFAPortalMethod.";
            log.error(ex.getMessage(), ex);
            // Failures here are logged and rethrown wrapped in a RuntimeException, while the other
            // service handlers turn them into an error response.
            throw new RuntimeException(msg, ex);
        }
        return response;
    }

}
