/*
 * Reply to a schema insert carrying the Xsd entity the database returned. It is null, with
 * DATABASE_PROBLEM, when the hash recording or the insert threw.
 */
package db.service;

import app.message.ResponseMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.database.entity.Xsd;

public class InsertXmlSchemaResponse extends ResponseMessage {
    private Xsd xsd;

    public InsertXmlSchemaResponse(long transactionId, MessageLoopThread source, Xsd xsd, MessageCode messageCode) {

        super(transactionId, source, MessageType.insertXmlSchema_response, messageCode);
        this.xsd = xsd;
    }

    public Xsd getXsd() {

        return xsd;
    }
}
