/*
 * Reads a document given as a name at position 0 and Base64 text at position 2; position 1 is not
 * read. getDocumentBytes decodes on each call, and java.util.Base64 throws
 * IllegalArgumentException on malformed input.
 */
package app.rpc.params;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.util.Base64;

public class Base64ContentParams extends DocumentParams {
    public String getName() throws JSONRPC2Error {
        return getString(0);
    }

    public String getBase64Content() throws JSONRPC2Error {
        return getString(2);
    }

    public Base64ContentParams(JSONRPC2Request req) {
        super(req);
    }

    @Override
    public String getFileName() throws JSONRPC2Error {
        return getName();
    }

    @Override
    public byte[] getDocumentBytes() throws JSONRPC2Error {
        return Base64.getDecoder().decode(getBase64Content());
    }
}
