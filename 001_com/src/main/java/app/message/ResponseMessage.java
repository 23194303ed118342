/*
 * Message that carries a MessageCode and an optional error text. Both can be changed after
 * construction.
 */
package app.message;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

public abstract class ResponseMessage extends Message {
    private MessageCode code;
    /**
     * Null until set. ResponseProcess fills it with Throwable.toString() when it builds an error
     * reply.
     */
    private String errorMessage;

    public ResponseMessage(long messageId, MessageLoopThread sender, MessageType messageType, MessageCode code) {
        super(messageId, sender, messageType);
        this.code = code;
    }

    public void setCode(MessageCode code) {
        this.code = code;
    }

    public MessageCode getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
