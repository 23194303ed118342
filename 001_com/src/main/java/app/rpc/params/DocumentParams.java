/*
 * Common shape for document inputs handed to SigningService.setRequest: each subclass maps its own
 * positional layout to a file name and raw bytes.
 */
package app.rpc.params;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

public abstract class DocumentParams extends ParamsBase {
    public abstract String getFileName() throws JSONRPC2Error;
    public abstract byte[] getDocumentBytes() throws JSONRPC2Error;

    public DocumentParams(JSONRPC2Request req) {
        super(req);
    }
}
