package app.message;

import messaging.MessageSender;

import com.brisarex.msgfw.enums.MessageLoopThreadType;

/**
 * Base class for entity participating in message loop.
 * Entities are capable to receive and send messages.
 * Messages are processed by entity processes.
 * The message processing is delegated to any particular process instance.
 */
public abstract class MessageEntity extends MessageLoopThread {
    /**
     * Thread-backed entity; constructing one starts its loop thread.
     */
    public MessageEntity(MessageSender dispatcher, Class threadClass) {
        super(dispatcher, threadClass);
    }

    /**
     * Sends a message to the run entity of the given type.
     */
    protected void sendMessage(MessageLoopThreadType recipientType, OutgoingMessage message) {
        dispatch(recipientType, message);
    }
}
