/*
 * Common type of the RPC handlers: handle turns one request into one response that echoes the
 * given id.
 */
package app.rpc.handlers;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

public abstract class JsonRpcHandler {
    public abstract JSONRPC2Response handle(JSONRPC2Request req, Object id);
}
