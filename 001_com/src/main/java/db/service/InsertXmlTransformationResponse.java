/*
 * Reply to a transformation insert with the Xslt entity from the database. It is null, alongside
 * DATABASE_PROBLEM, when the hash recording or the insert threw.
 */
package db.service;

import app.message.ResponseMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;
import com.brisarex.dortara.database.entity.Xslt;

public class InsertXmlTransformationResponse extends ResponseMessage {
    private Xslt xslt;

    public InsertXmlTransformationResponse(long transactionId, MessageLoopThread source, Xslt xslt, MessageCode messageCode) {

        super(transactionId, source, MessageType.insertXmlTransformation_response, messageCode);
        this.xslt = xslt;
    }

    public Xslt getXslt() {

        return xslt;
    }
}
