/*
 * Process that ends by sending one ResponseMessage back to the thread that sent its first matched
 * message. run() records that sender and transaction id once, and runMsg dispatches by message
 * type through getHandlers(). Every thrown exception becomes a PROCESS_EXCEPTION reply. Both reply
 * paths return FINAL_RUN, which makes the owning loop remove the process.
 */
package app.message;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ResponseProcess extends HandlerProcess {
    private static final Logger logger = LogManager.getLogger(ResponseProcess.class);

    protected ResponseProcess(long processId, MessageEntity owner) {
        super(processId, owner);
    }

    protected abstract ResponseMessage createResponse();

    /**
     * Messages whose id differs from the process id come back as MSG_NOT_FOR_THIS_PROCESS, so the
     * loop routes them elsewhere.
     */
    @Override
    public MessageProcessExecutionStatus run(Message message) {
        if(enableDebugLog) {
            logProcess(message);
        }
        if (message.getMessageId() != getProcessId()) {
            return MessageProcessExecutionStatus.MSG_NOT_FOR_THIS_PROCESS;
        } else {
            // Only the first matched message sets the reply target; later messages from other
            // threads do not change it.
            if (this.sender == null) {
                this.sender = message.getSender();
            }

            // Zero counts as unset, so a later message cannot overwrite the transaction id.
            if (this.transactionId == 0) {
                this.transactionId = message.getTransactionId();
            }

            try {
                return runMsg(message);
            } catch (Throwable e) {
                return respondWithError(MessageCode.PROCESS_EXCEPTION, e);
            }
        }
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        Map<MessageType, MessageHandler> handlers = getHandlers();
        try {
            // The exception thrown for an unmapped type is caught below, so the caller gets a
            // PROCESS_EXCEPTION reply and the process ends.
            if (!handlers.containsKey(message.getMessageType())) {
                throw new UnsupportedOperationException(String.format("Unsupported message %s. This is not message intended for process %s", message.getMessageType(), this.getClass().getSimpleName()));
            } else {
                if (message instanceof ResponseMessage) {
                    ResponseMessage response = (ResponseMessage) message;
                    // For example, a response with a non-OK code and the message "timeout",
                    // arriving under a handler with respondOnError true, is forwarded as an error
                    // reply carrying that code and text. The handler never runs.
                    if (response.getCode() != MessageCode.OK && handlers.get(message.getMessageType()).isRespondOnError()) {
                        return respondWithError(response.getCode(), response.getErrorMessage());
                    }
                }
                return handlers.get(message.getMessageType()).getHandler().apply(message);
            }
        } catch (Throwable ex) {
            return respondWithError(MessageCode.PROCESS_EXCEPTION, ex);
        }
    }

    protected MessageProcessExecutionStatus handleException(Throwable ex) {
        return respondWithError(MessageCode.PROCESS_EXCEPTION, ex);
    }

    protected MessageProcessExecutionStatus respondWithError(MessageCode code, String errorMessage) {
        // Wrapping the text means the Throwable branch below is taken, so the text lands in
        // errorMessage as the RuntimeException's toString form.
        return respondWithError(code, new RuntimeException(errorMessage));
    }

    protected MessageProcessExecutionStatus respondWithError(MessageCode code, Throwable t) {
        var msg = createResponse();

        if (t != null) {
            logger.catching(t);
            msg.setErrorMessage(t.toString());
        } else {
            logger.error("Message {} returned error response {}", msg.getMessageType(), code);
        }

        msg.setCode(code);
        // The reply goes to the sender captured in run(), not to the owner.
        sender.enqueue(msg);
        return MessageProcessExecutionStatus.FINAL_RUN;
    }

    /**
     * Used for a successful reply; returning FINAL_RUN ends the process just as an error reply
     * does.
     */
    protected MessageProcessExecutionStatus sendResponse(ResponseMessage message) {
        sender.enqueue(message);
        return MessageProcessExecutionStatus.FINAL_RUN;
    }
}
