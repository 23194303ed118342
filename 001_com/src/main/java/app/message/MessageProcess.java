package app.message;

import com.brisarex.common.PerfMetrics;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents abstract selective message processor.
 * <br>
 * Message process is structure (sub-class)- can be thought as kind of micro worker. The message process is
 * a stateful entity that none public class members can be accessed only through its message loop.
 * This fact makes message process thread safe.
 * <br>
 * A message process can send message to another message loop threads as well back to own message loop.
 */
public abstract class MessageProcess {
    private static final Logger log = LogManager.getLogger(MessageProcess.class);

    private final long processId;
    /**
     * Message loop that owns processMessage. Only that message loop's processMessage message is supported by processMessage message process.
     */
    private MessageEntity owner;
    /**
     * Semaphore used for holding current thread until message loop run processMessage message from "messages" and sends acknowledgement.
     */
    private final Semaphore semAnswear;

    /**
     * Constructs message process and initializes it with processId.
     * A Message loop that owns process will run only messages with the processId.
     */
    protected MessageProcess(long processId, MessageEntity owner) {
        this.processId = processId;
        // Starts with zero permits, so the first wait blocks until msgProcessNotification releases
        // one.
        semAnswear = new Semaphore(0);
        this.owner = owner;
    }

    protected MessageProcess(MessageEntity owner) {
        this(IdGenerator.nextId(), owner);
    }

    /**
     * Gets message loop to which message loop belongs processMessage message process.
     *
     * @return Message loop that owns processMessage message process.
     */
    public final MessageEntity getOwner() {
        return owner;
    }

    /**
     * Sets message loop that owns processMessage instance of MessageProcess.
     *
     * @param owner Message loop that owns processMessage message process.
     */
    public final void setOwner(MessageEntity owner) {
        this.owner = owner;
    }

    /**
     * Gets processId
     *
     * @return Long processId.
     */
    public final long getProcessId() {
        return processId;
    }

    /**
     * Abstract method that runs process.
     * Process sub-class must implement this method. This is where process process messages.
     *
     * @param message to be run by this process.
     */
    protected abstract MessageProcessExecutionStatus runMsg(Message message);

    /**
     * Static and unsynchronized, so it switches debug logging for every process at once.
     */
    public static boolean enableDebugLog = false;

    protected void logProcess(Message message) {
        log.debug("MessageLoopProcess run message: process = {}, sender = {}, messageType = {}", this.getClass().getSimpleName(), message.getSender() != null ? message.getSender().getClass().getSimpleName() : "[NA]", message.getMessageType());
    }

    /**
     * Runs processMessage message
     *
     * @param message message to be run by this process.
     * @return MessageProcessExecutionStatus
     */
    public MessageProcessExecutionStatus run(Message message) {
        if(enableDebugLog) {
            logProcess(message);
        }
        // A message is accepted only when its id equals this process id; the loop then routes any
        // other message elsewhere.
        if (message.getMessageId() != this.processId) {
            return MessageProcessExecutionStatus.MSG_NOT_FOR_THIS_PROCESS;
        } else {
            // Messages without a sender are still run; only the detailed log line is skipped.
            if (message.getSender() != null) {
                log.debug("MessageLoopProcess run message: process = {}, sender = {}, messageType = {}", this.getClass().getName(), message.getSender().getClass().getName(), message.getMessageType());
            }
            return runMsg(message);
        }
    }

    /**
     * Method used for process-blocking of current message loop until it runs some messages for that process.
     */
    public final void waitForMsgProcessNotification() {
        long waitStartNs = System.nanoTime();
        String result = "notified";
        try {
            semAnswear.acquire();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see it, and the method returns
            // without a permit having been taken.
            result = "interrupted";
            log.error(e.getMessage(), e);
            Thread.currentThread().interrupt();
        } finally {
            // Runs on both outcomes so wait time is recorded even when interrupted.
            long waitMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - waitStartNs);
            PerfMetrics.logMetric(log, "msgfw.process_wait", waitMs,
                "process_class", getClass().getSimpleName(),
                "process_id", String.valueOf(processId),
                "owner", owner != null ? owner.getName() : "null",
                "outcome", result);
        }
    }

    /**
     * Notifies that is some processMessage message processed. "processMessage" message loop.
     */
    public final void msgProcessNotification() {
        // A release with no waiter is kept as a permit, so the next wait returns at once.
        semAnswear.release();
    }


    /**
     * Sends new message as result of handling message by message process.
     * Sends message to owner message loop
     *
     * @param message new message to send
     */
    protected MessageProcessExecutionStatus sendNextMessage(OutgoingMessage message) {
        // IN_PROCESS keeps the process registered so it receives the reply.
        this.getOwner().enqueue(message);
        return MessageProcessExecutionStatus.IN_PROCESS;
    }

    protected MessageProcessExecutionStatus sendNextMessage(MessageLoopThreadType recipientType, OutgoingMessage message) {
        this.getOwner().dispatch(recipientType, message);
        return MessageProcessExecutionStatus.IN_PROCESS;
    }

}
