/*
 * Request message naming an XML schema to look up. One constructor takes an explicit transaction
 * id and the other leaves the id to the superclass.
 */
package db.service;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;
import com.brisarex.msgfw.enums.MessageType;

public class SelectXmlSchemaRequest extends OutgoingMessage
{
    private final String xmlSchema;

    public SelectXmlSchemaRequest(long transactionId, MessageLoopThread responseReceiver, String xmlSchema)
    {
        super(transactionId, responseReceiver, MessageType.selectXmlSchema_request);
        this.xmlSchema = xmlSchema;
    }

    /**
     * Omits the transaction id, so the id becomes whatever the superclass's two-argument
     * constructor assigns.
     */
    public SelectXmlSchemaRequest(MessageLoopThread responseReceiver, String xmlSchema)
    {
        super(responseReceiver, MessageType.selectXmlSchema_request);
        this.xmlSchema = xmlSchema;
    }

    public String getXmlSchema()
    {
        return xmlSchema;
    }
}
