/*
 * Wraps a request's positional parameter list in a PositionalParamsRetriever and gives subclasses
 * typed access by index. Subclasses build it either from a full request or from the bare list
 * returned by getPositionalParams.
 */
package app.rpc.params;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;
import com.thetransactioncompany.jsonrpc2.util.PositionalParamsRetriever;

import java.util.List;

public abstract class ParamsBase {
    private PositionalParamsRetriever positionalParams;

    public ParamsBase(List<Object> params) {
        this.positionalParams = new PositionalParamsRetriever(params);
    }

    public ParamsBase(JSONRPC2Request req) {
        this.positionalParams = new PositionalParamsRetriever(req.getPositionalParams());
    }

    protected String getString(int index) {
        try {
            return this.positionalParams.getString(index);
        } catch (JSONRPC2Error e) {
            throw new RuntimeException(e);
        }
    }

    protected int getInt(int index) {
        try {
            return this.positionalParams.getInt(index);
        } catch (JSONRPC2Error e) {
            throw new RuntimeException(e);
        }
    }
}
