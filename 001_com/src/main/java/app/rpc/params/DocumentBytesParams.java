/*
 * Holds one Base64 string at position 0. getContentBytes decodes it on each call and throws
 * IllegalArgumentException when the text is not valid Base64.
 */
package app.rpc.params;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.util.Base64;
import java.util.List;

public class DocumentBytesParams extends ParamsBase {
    public DocumentBytesParams(List<Object> params) {
        super(params);
    }

    public static DocumentBytesParams fromRequest(JSONRPC2Request req) {
        return new DocumentBytesParams(req.getPositionalParams());
    }

    public byte[] getContentBytes() {
        return Base64.getDecoder().decode(getString(0));
    }
}
