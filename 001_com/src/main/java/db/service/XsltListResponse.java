/*
 * Reply to a transformation lookup, typed selectXmlTransformation_response, holding the XSLT
 * entries that were found, or the single override entry.
 */
package db.service;

import app.message.ResponseMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.database.entity.Xslt;

import java.util.List;

public class XsltListResponse extends ResponseMessage {

    private final List<Xslt> xslts;

    public XsltListResponse(long transactionId, MessageLoopThread source, List<Xslt> xslts, MessageCode messageCode) {
        super(transactionId, source, MessageType.selectXmlTransformation_response, messageCode);
        this.xslts = xslts;
    }

    public List<Xslt> getXslts() {
        return xslts;
    }

    /**
     * Returns the first entry whose transform type equals HTML exactly. If there is none it falls
     * back to the first entry, and a null or empty list yields null. Example: types [xml, HTML]
     * give the second entry, while [xml, text] give the first.
     */
    public Xslt getHtmlXslt() {
        if (xslts == null || xslts.isEmpty()) {
            return null;
        }
        for (Xslt xslt : xslts) {
            if ("HTML".equals(xslt.getTransformType())) {
                return xslt;
            }
        }
        return xslts.get(0);
    }

}
