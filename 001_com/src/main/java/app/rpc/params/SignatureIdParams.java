/*
 * Carries the signature identifier from position 0 of the positional parameters, read again on
 * each getSignatureId call.
 */
package app.rpc.params;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.util.List;

public class SignatureIdParams extends ParamsBase {
    public static SignatureIdParams fromRequest(JSONRPC2Request req) {
        return new SignatureIdParams(req.getPositionalParams());
    }

    public SignatureIdParams(List<Object> p) {
        super(p);
    }

    public String getSignatureId() {
        return getString(0);
    }
}
