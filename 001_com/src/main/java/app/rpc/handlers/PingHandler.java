/*
 * Liveness check that answers every request with ResultCode.OK, without reading parameters or
 * calling a service.
 */
package app.rpc.handlers;

import com.brisarex.dortara.launcher.rpcapi.enums.ResultCode;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

public class PingHandler extends JsonRpcHandler {
    @Override
    public JSONRPC2Response handle(JSONRPC2Request req, Object id) {
        return new JSONRPC2Response(ResultCode.OK.value, id);
    }
}
