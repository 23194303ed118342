/*
 * Plain-text document input with its name at position 0 and its text at position 2.
 */
package app.rpc.params;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

public class PlainTextParams extends DocumentParams {
    public String getName() throws JSONRPC2Error {
        return getString(0);
    }

    public String getText() throws JSONRPC2Error {
        return getString(2);
    }

    public PlainTextParams(JSONRPC2Request req) {
        super(req);
    }

    @Override
    public String getFileName() throws JSONRPC2Error {
        return getName();
    }

    @Override
    public byte[] getDocumentBytes() throws JSONRPC2Error {
        // getBytes without a charset encodes with the platform default, so the same text can give
        // different bytes on different machines. XmlDocumentParams, by contrast, always uses
        // UTF-8.
        return getText().getBytes();
    }
}
