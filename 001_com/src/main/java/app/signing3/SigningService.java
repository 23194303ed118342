/*
 * Abstract signing back end used by the RPC handlers. setRequest stores the document that
 * SetDocumentHandler supplies, and subclasses read it with getRequest, which returns null until
 * setRequest has run. The four abstract operations back the convert, sign, signature-id and
 * show-document handlers.
 */
package app.signing3;

import app.rpc.params.ConvertToPdfaParams;
import app.rpc.params.DocumentBytesParams;
import app.rpc.params.DocumentParams;
import app.rpc.params.SignDocumentParams;
import app.rpc.params.SignatureIdParams;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2ParseException;

import java.io.IOException;

public abstract class SigningService {
    private DocumentParams request;

    public void setRequest(DocumentParams request) {
        this.request = request;
    }

    protected DocumentParams getRequest() {
        return request;
    }

    public abstract SignResult2 convertToPdfa(ConvertToPdfaParams params);
    public abstract SignedDocumentResult signDocument(SignDocumentParams params) throws JSONRPC2ParseException, JSONRPC2Error;
    public abstract SimpleResult getSignatureId(SignatureIdParams params) throws IOException;
    public abstract void showDocument(DocumentBytesParams params);
}
