package app.message;

import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents abstract selective message processor with result.
 * <br>
 * Message process is structure (sub-class)- can be thought as kind of micro worker. The message process is
 * a stateful entity that none public class members can be accessed only through its message loop.
 * This fact makes message process thread safe.
 * <br>
 * A message process can send message to another message loop threads as well back to own message loop.
 *
 */
public abstract class ResultHandlerProcess<R> extends HandlerProcess {
    /**
     * Process that stores a result for a waiting thread instead of replying by message.
     */
    private static final Logger logger5 = LogManager.getLogger(ResultHandlerProcess.class);

    protected R result;
    protected String error;

    /**
     * Constructs message process and initializes it with processId.
     * A Message loop that owns process will run only messages with the processId.
     *
     */
    protected ResultHandlerProcess(MessageEntity owner) {
        super(owner);
    }

    protected abstract R createResult();

    @Override
    public MessageProcessExecutionStatus run(Message message) {
        if(enableDebugLog) {
            logProcess(message);
        }
        if (message.getMessageId() != getProcessId()) {
            return MessageProcessExecutionStatus.MSG_NOT_FOR_THIS_PROCESS;
        } else {
            // Same first-message capture of sender and transaction as ResponseProcess.
            if (this.sender == null) {
                this.sender = message.getSender();
            }

            if (this.transactionId == 0) {
                this.transactionId = message.getTransactionId();
            }

            try {
                return runMsg(message);
            } catch (Throwable e) {
                return handleException(e);
            }
        }
    }

    @Override
    protected MessageProcessExecutionStatus runMsg(Message message) {
        Map<MessageType, MessageHandler> handlers = getHandlers();
        try {
            if (!handlers.containsKey(message.getMessageType())) {
                throw new UnsupportedOperationException(String.format("Unsupported message %s. This is not message intended for process %s", message.getMessageType(), this.getClass().getSimpleName()));
            } else {
                return handlers.get(message.getMessageType()).getHandler().apply(message);
            }
        } catch (Throwable ex) {
            return handleException(ex);
        }
    }

    /**
     * Returns the result of the process. Should be called after the process receives FINAL_RUN.
     * @return result
     */
    public final R getResult() {
        return result;
    }

    /**
     * Failures still yield a default result and wake the waiter, so a blocked caller is never left
     * hanging.
     */
    private MessageProcessExecutionStatus handleException(Throwable ex) {
        logger5.catching(ex);
        this.error = ex.toString();
        this.result = createResult();
        return finishProcess();
    }

    protected MessageProcessExecutionStatus finishProcess() {
        // The signal is released before FINAL_RUN is returned, so the waiter can read the result
        // while the loop is still removing the process.
        msgProcessNotification();
        return MessageProcessExecutionStatus.FINAL_RUN;
    }
}
