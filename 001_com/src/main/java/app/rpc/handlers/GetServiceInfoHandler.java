/*
 * Answers every call with the same fixed JSON text, which names a service, its version and a list
 * of plugins with their versions.
 */
package app.rpc.handlers;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Response;

public class GetServiceInfoHandler extends JsonRpcHandler {
    @Override
    public JSONRPC2Response handle(JSONRPC2Request req, Object id) {
        // The request parameters are ignored. The result is that JSON as one string, not a nested
        // JSON object.
        return new JSONRPC2Response("{\"name\":\"D.Signer/XAdES .NET\",\"version\":\"4.0.0.9\",\"plugins\":[{\"name\":\"Ditec.Zep.DSigXades.Plugins.PdfBpObject\",\"version\":\"4.0.0.9\"},{\"name\":\"Ditec.Zep.DSigXades.Plugins.PngBpObject\",\"version\":\"4.0.0.5\"},{\"name\":\"Ditec.Zep.DSigXades.Plugins.TxtBpObject\",\"version\":\"4.0.0.5\"},{\"name\":\"Ditec.Zep.DSigXades.Plugins.XmlBpObject\",\"version\":\"4.0.0.11\"}]}", id);
    }
}
