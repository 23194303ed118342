/*
 * Base for processes whose behaviour comes from a map of message types to MessageHandler. Its
 * sendNextMessage overrides stamp this process's id as the transaction id and return IN_PROCESS,
 * so the owning loop keeps the process registered.
 */
package app.message;

import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Selective message processor that supports handling messages with lambdas.
 */
abstract class HandlerProcess extends MessageProcess {
    private static final Logger logger = LogManager.getLogger(HandlerProcess.class);
    /**
     * These start unset; the run() overrides in subclasses fill them from the first message that
     * matches this process.
     */
    protected MessageLoopThread sender = null;
    protected long transactionId = 0;


    protected HandlerProcess(long processId, MessageEntity owner) {
        super(processId, owner);
    }

    protected HandlerProcess(MessageEntity owner) {
        super(owner);
    }

    protected abstract Map<MessageType, MessageHandler> getHandlers();

    //region - MONAD INTERFACE
    @Override
    protected final MessageProcessExecutionStatus sendNextMessage(OutgoingMessage message) {
        // Stamping the process id lets replies carry the transaction of this process. The message
        // is then queued on the owner's own loop.
        message.setTransactionId(getProcessId());
        this.getOwner().enqueue(message);
        return MessageProcessExecutionStatus.IN_PROCESS;
    }

    @Override
    protected final MessageProcessExecutionStatus sendNextMessage(MessageLoopThreadType recipientType, OutgoingMessage message) {
        message.setTransactionId(getProcessId());
        // Same stamping, but delivery goes through the owner's dispatcher to a thread of the given
        // type.
        this.getOwner().dispatch(recipientType, message);
        return MessageProcessExecutionStatus.IN_PROCESS;
    }
    //endregion - MONAD INTERFACE
}
