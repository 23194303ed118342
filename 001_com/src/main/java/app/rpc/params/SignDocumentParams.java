/*
 * Signing request parameters, read from the bare positional list. Only the file name at position 0
 * is exposed, and a missing or non-string value raises a RuntimeException from ParamsBase.
 */
package app.rpc.params;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.util.List;

public class SignDocumentParams extends ParamsBase {
    public static SignDocumentParams fromRequest(JSONRPC2Request req) {
        return new SignDocumentParams(req.getPositionalParams());
    }

    public SignDocumentParams(List<Object> params) {
        super(params);
    }

    public String getFileName() throws JSONRPC2Error {
        return getString(0);
    }
}
