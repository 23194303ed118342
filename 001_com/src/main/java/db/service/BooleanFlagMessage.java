/*
 * A response message that carries one Boolean flag alongside the transaction id, source, message
 * type and code handed to ResponseMessage. Subclasses choose the type and give the flag its
 * meaning.
 */
package db.service;

import app.message.ResponseMessage;
import app.message.MessageLoopThread;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

public class BooleanFlagMessage extends ResponseMessage {

    private final Boolean flag;

    public BooleanFlagMessage(long transactionId, MessageLoopThread source, MessageType messageType, MessageCode messageCode, Boolean flag) {
        super(transactionId, source, messageType, messageCode);

        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
