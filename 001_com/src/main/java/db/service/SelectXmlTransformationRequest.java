/*
 * Request message naming an XML transformation to look up. It mirrors the schema request: one
 * constructor takes an explicit transaction id, and the other relies on the superclass's
 * two-argument constructor.
 */
package db.service;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;
import com.brisarex.msgfw.enums.MessageType;

public class SelectXmlTransformationRequest extends OutgoingMessage
{
    private final String xmlTransformation;

    public SelectXmlTransformationRequest(long transactionId, MessageLoopThread responseReceiver, String xmlTransformation)
    {
        super(transactionId, responseReceiver, MessageType.selectXmlTransformation_request);
        this.xmlTransformation = xmlTransformation;
    }

    /**
     * Without a transaction id, the superclass decides which id this request carries.
     */
    public SelectXmlTransformationRequest(MessageLoopThread responseReceiver, String xmlTransformation)
    {
        super(responseReceiver, MessageType.selectXmlTransformation_request);
        this.xmlTransformation = xmlTransformation;
    }

    public String getXmlTransformation()
    {
        return xmlTransformation;
    }
}
