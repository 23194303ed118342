package app.message;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Represents outgoing message with message type (can be thought - destination)
 */
public abstract class OutgoingMessage extends Message {
    /**
     * Base type for messages sent through sendNextMessage, which stamp the transaction id on them.
     */
    protected OutgoingMessage(long messageId, MessageLoopThread sender, MessageType messageType) {
        super(messageId, sender, messageType);
    }

    protected OutgoingMessage(MessageLoopThread sender, MessageType messageType) {
        super(sender, messageType);
    }
}
