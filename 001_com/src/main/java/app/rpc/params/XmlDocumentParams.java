/*
 * XML document input spread over several positions: name at 0, data at 3, data bytes at 6, label
 * at 7, label bytes at 8 and subject at 9. getDocumentBytes and the byte getters encode as UTF-8.
 */
package app.rpc.params;

import com.thetransactioncompany.jsonrpc2.JSONRPC2Error;
import com.thetransactioncompany.jsonrpc2.JSONRPC2Request;

import java.nio.charset.StandardCharsets;

public class XmlDocumentParams extends DocumentParams {

    public XmlDocumentParams(JSONRPC2Request req) {
        super(req);
    }

    @Override
    public String getFileName() throws JSONRPC2Error {
        // The suffix check ignores case, so "Order.XML" is kept as is while "order" becomes
        // "order.xml". toLowerCase without arguments uses the default locale.
        String docName = getString(0);
        if (!docName.toLowerCase().endsWith(".xml"))
            docName += ".xml";

        return docName;
    }

    public String getData() throws JSONRPC2Error {
        return getString(3);
    }

    public byte[] getDataBytes() throws JSONRPC2Error {
        return getString(6).getBytes(StandardCharsets.UTF_8);
    }

    public String getLabel() throws JSONRPC2Error {
        return getString(7);
    }

    public byte[] getLabelBytes() throws JSONRPC2Error {
        return getString(8).getBytes(StandardCharsets.UTF_8);
    }

    public String getSubject() throws JSONRPC2Error {
        return getString(9);
    }

    @Override
    public byte[] getDocumentBytes() throws JSONRPC2Error {
        return getData().getBytes(StandardCharsets.UTF_8);
    }
}
