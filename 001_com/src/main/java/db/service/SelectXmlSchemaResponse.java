/*
 * Response message that returns an XSD entity for a schema request, with the status code chosen by
 * the sender. The entity is stored as given, and null is accepted.
 */
package db.service;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.database.entity.Xsd;

public class SelectXmlSchemaResponse extends ResponseMessage
{
    private Xsd xsd;

    public SelectXmlSchemaResponse(long transactionId, MessageLoopThread messageLoopThread, Xsd xsd, MessageCode code)
    {
        super(transactionId, messageLoopThread, MessageType.selectXmlSchema_response, code);
        this.xsd = xsd;
    }

    public Xsd getXsd()
    {
        return xsd;
    }
}
