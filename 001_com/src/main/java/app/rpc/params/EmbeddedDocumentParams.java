/*
 * Document input with its name at position 0 and Base64 content at position 3; positions 1 and 2
 * are not read. The content is decoded again on every getDocumentBytes call.
 */
package app.rpc.params;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.util.Base64;

public class EmbeddedDocumentParams extends DocumentParams {
    public EmbeddedDocumentParams(JSONRPC2Request req) {
        super(req);
    }

    @Override
    public String getFileName() throws JSONRPC2Error {
        return getString(0);
    }

    public String getBase64Content() throws JSONRPC2Error {
        return getString(3);
    }

    @Override
    public byte[] getDocumentBytes() throws JSONRPC2Error {
        return Base64.getDecoder().decode(getBase64Content());
    }
}
