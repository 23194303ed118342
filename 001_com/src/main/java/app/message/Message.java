package app.message;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Represents one message.
 * Each message is transmitted to message processes processMessage message loop.
 */
public abstract class Message {
    private final long messageId;
    private final MessageLoopThread sender;
    private final MessageType messageType;
    private long transactionId;

    /**
     * Constructs new message initialized to sender.
     *
     * @param sender      Thread that originates message.
     * @param messageType Message type.
     */
    protected Message(long messageId, MessageLoopThread sender, MessageType messageType) {
        this.messageId = messageId;
        // Transaction id starts equal to the message id until a process overwrites it to tie the
        // message to a transaction.
        this.transactionId = messageId;
        this.sender = sender;
        this.messageType = messageType;
    }

    protected Message(MessageLoopThread sender, MessageType messageType) {
        // Ids come from the shared counter, so messages and processes built without an explicit id
        // never collide with one another.
        this(IdGenerator.nextId(), sender, messageType);
    }

    public long getTransactionId() {
        return transactionId;
    }

    /**
     * Mutable on purpose: HandlerProcess stamps its own process id here before sending.
     */
    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Gets message sender.
     *
     * @return Gets sender (message originator).
     */
    public MessageLoopThread getSender() {
        return sender;
    }

    /**
     * Gets message id. Used for find process for message
     *
     * @return Long message id that is equal to id of the process to which message belongs.
     */
    public long getMessageId() {
        return messageId;
    }

    /**
     * Gets message type
     *
     * @return message type.
     */
    public MessageType getMessageType() {
        return messageType;
    }


    @Override
    public String toString() {
        return "Message{" +
                "messageId=" + messageId +
                ", sender=" + sender +
                ", messageType=" + messageType +
                ", transactioIdResponse=" + transactionId +
                '}';
    }
}
