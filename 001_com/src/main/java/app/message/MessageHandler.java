/*
 * Wraps a handler function from message to execution status, together with a flag. ResponseProcess
 * reads the flag to decide whether a non-OK ResponseMessage skips the function.
 */
package app.message;

import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;

import java.util.function.Function;

public class MessageHandler {
    /**
     * True by default, so the one-argument factory produces handlers that short-circuit on error
     * codes.
     */
    private boolean respondOnError = true;
    private Function<Message, MessageProcessExecutionStatus> handler;

    private MessageHandler(Function<Message, MessageProcessExecutionStatus> handler) {
        // Rejecting null here means getHandler() can be applied without a null check.
        if (handler == null) {
            throw new IllegalArgumentException("operation could not be null");
        }
        this.handler = handler;
    }

    private MessageHandler(Function<Message, MessageProcessExecutionStatus> handler, boolean respondOnError) {
        this(handler);
        this.respondOnError = respondOnError;
    }

    public static MessageHandler of(Function<Message, MessageProcessExecutionStatus> h) {
        return new MessageHandler(h);
    }

    public static MessageHandler of(Function<Message, MessageProcessExecutionStatus> h, boolean respondOnError) {
        return new MessageHandler(h, respondOnError);
    }

    /**
     * Package-private; only code in app.message reads the flag.
     */
    boolean isRespondOnError() {
        return respondOnError;
    }

    Function<Message, MessageProcessExecutionStatus> getHandler() {
        return handler;
    }
}
