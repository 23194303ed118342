/*
 * Runs a PDF/A conversion request. The positional parameters are parsed into ConvertToPdfaParams
 * and passed to the shared SigningService, and the service's numeric code picks the reply. A zero
 * code gives a success result carrying ResultCode.OK. Any other code is passed on as a JSON-RPC
 * error with the service's own code and message.
 */
package app.rpc.handlers;

import app.rpc.params.ConvertToPdfaParams;
import app.signing3.SigningService;

import com.brisarex.dortara.launcher.rpcapi.enums.ResultCode;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConvertToPdfaHandler extends ServiceHandler {
    private static final Logger log = LogManager.getLogger(ConvertToPdfaHandler.class);

    public ConvertToPdfaHandler(SigningService service) {
        super(service);
    }

    @Override
    public JSONRPC2Response handle(JSONRPC2Request req, Object id) {
        JSONRPC2Response response;
        try {
            var params = ConvertToPdfaParams.fromRequest(req);
            var signResult = service.convertToPdfa(params);
            if (signResult.code == 0)
                response = new JSONRPC2Response(ResultCode.OK.value, id);
            else {
                var error = new JSONRPC2Error(signResult.code, signResult.message);
                response = new JSONRPC2Response(error, id);
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            // Every exception ends up here with the same code, including a malformed parameter
            // list thrown from ParamsBase.
            var error = new JSONRPC2Error(ResultCode.ERROR_SIGNING_CANCELLED.value, "");
            response = new JSONRPC2Response(error, id);
        }
        return response;
    }
}
