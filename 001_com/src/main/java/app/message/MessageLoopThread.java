package app.message;

import com.brisarex.common.PerfMetrics;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.enums.MessageProcessExecutionStatus;
import com.brisarex.msgfw.enums.MessageType;
import messaging.MessageSender;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * MessageLoopThread represent thread with own message loop. Message loop is series of querying message from it's
 * properties - processMessage (FIFO) and applying these messages to it's processes.
 *
 * A message loop can work like it was a finite state automata. In that case the message loop is interacting with only
 * its processes which are able to process its messages. These message can come from other message loops.
 *
 * As optional feature message loop supports routeMessage messages. The message loop can re-routeMessage message to another message loop.
 *
 */
public abstract class MessageLoopThread extends Thread {
    private static final Logger logger = LogManager.getLogger(MessageLoopThread.class);
    /**
     * Queue and process map are only changed under this thread's monitor; the semaphore counts
     * queued messages.
     */
    private final LinkedList<Message> queue;
    private final HashMap<Long, MessageProcess> processes;
    private final Semaphore queueSignal;
    private final MessageSender dispatcher;
    private int queueHighWater = 0;
    private final String creatorThread;
    private final boolean creatorDaemon;

    /**
     * The thread starts from inside the constructor, so subclass fields may still be unset when
     * run begins.
     */
    protected MessageLoopThread(MessageSender dispatcher, Class threadClass) {
        this.dispatcher = dispatcher;
        queue = new LinkedList<>();
        queueSignal = new Semaphore(0);
        processes = new HashMap<>();
        var currentThread = Thread.currentThread();
        this.creatorThread = currentThread.getName();
        this.creatorDaemon = currentThread.isDaemon();
        setName(getName() + " - " + threadClass.getName());
        PerfMetrics.logMetric(logger, "msgfw.thread.created", 0L,
            "thread_type", threadClass.getName(),
            "thread_daemon_target", String.valueOf(isDaemon()),
            "creator_thread", creatorThread,
            "creator_daemon", String.valueOf(creatorDaemon));
        // Called last so the fields above are assigned before the loop can read them.
        start();
    }

    /**
     * Start message loop thread and log the request with creator context.
     */
    @Override
    public synchronized final void start() {
        PerfMetrics.logMetric(logger, "msgfw.thread.start_call", 0L,
            "thread_daemon_target", String.valueOf(isDaemon()),
            "creator_thread", creatorThread,
            "creator_daemon", String.valueOf(creatorDaemon));
        super.start();
    }

    public void dispatch(MessageLoopThreadType recipientType, OutgoingMessage message) {
        dispatcher.sendMessage(recipientType, message);
    }

    /**
     * Routes message to external (sub-class) implementation.
     *
     * @param message message to route.
     */
    protected abstract void routeMessage(Message message);

    /**
     * On stop happened here.
     * Override this when you want to do something before thread Joined and dead.
     */
    public void onStop() {
    }


    public final void stopAndJoin() throws InterruptedException {
        // The stop message queues behind pending ones, so earlier messages are processed first;
        // calling this from the loop's own thread would join itself and never return.
        enqueue(new StopMessage(this));
        join();
    }

    @Override
    public final void run() {
        PerfMetrics.logMetric(logger, "msgfw.thread.run_begin", 0L,
            "thread_daemon", String.valueOf(Thread.currentThread().isDaemon()),
            "creator_thread", creatorThread,
            "creator_daemon", String.valueOf(creatorDaemon));
        while (true) {
            try {
                Message message = takeMessage(); // queue
                // Stop is checked before the process lookup, so a stop message never reaches a
                // process.
                if (message.getMessageType() == MessageType.eStop) {
                    PerfMetrics.logMetric(logger, "msgfw.thread.run_end", 0L,
                        "reason", "stop_message",
                        "thread_daemon", String.valueOf(Thread.currentThread().isDaemon()),
                        "creator_thread", creatorThread,
                        "creator_daemon", String.valueOf(creatorDaemon));
                    onStop();
                    break;
                }
                // HashMap read under the lock since other threads may register processes
                // concurrently.
                MessageProcess process;
                synchronized (this) {
                    process = processes.get(message.getMessageId());
                }

                // Messages with no registered process go to the subclass router.
                if (process == null) {
                    routeMessage(message);
                    continue;
                }

                dispatchToProcess(process, message);
            } catch (Throwable ex) {
                logger.error(ex.getMessage(), ex);
            }
        }
    }

    protected final void dispatchToProcess(MessageProcess process, Message message) {
        MessageProcessExecutionStatus status = process.run(message);

        // IN_PROCESS and other statuses leave the process registered.
        switch (status) {
            case MSG_NOT_FOR_THIS_PROCESS:
                routeMessage(message);
                break;
            case FINAL_RUN:
                MessageProcess removedProcess;
                synchronized (this) {
                    removedProcess = processes.remove(process.getProcessId());
                }

                if (removedProcess == null) {
                    logger.error("Unable to remove process.");
                }

                break;
        }
    }

    private Message takeMessage() throws InterruptedException {
        long waitStartNs = System.nanoTime();
        // One permit per enqueue guarantees the queue is non-empty at the pop.
        queueSignal.acquire();
        long waitMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - waitStartNs);
        int queueDepth;
        int processCount;
        Message message;
        synchronized (this) {
            queueDepth = queue.size();
            processCount = processes.size();
            message = queue.pop();
        }
        if (shouldLogWait(waitMs)) {
            PerfMetrics.logMetric(logger, "msgfw.wait_for_message", waitMs,
                "queue_depth_before_pop", String.valueOf(queueDepth),
                "process_count", String.valueOf(processCount),
                "thread_daemon", String.valueOf(Thread.currentThread().isDaemon()),
                "creator_thread", creatorThread,
                "creator_daemon", String.valueOf(creatorDaemon));
        }
        return message;
    }

    /**
     * @return Count of messages and processes in message loop.
     */
    public synchronized final int pendingCount() {
        return queue.size() + processes.size();
    }

    /**
     * Adds process to running message loop.
     *
     * @param process application processMessage (message process) to be included in message loop.
     */
    protected synchronized final void registerProcess(MessageProcess process) {
        this.processes.put(process.getProcessId(), process);
    }

    /**
     * Adds message (to processMessage) to the message loop.
     *
     * @param message new message to be added to message loop.
     */
    public final void enqueue(Message message) {
        int queueDepth = -1;
        int processCount = -1;
        synchronized (this) {
            // The add and the release happen under one lock, so every permit has a matching
            // message.
            queue.add(message);
            // Logs only when a new maximum is reached, so steady load produces no metrics.
            if (queue.size() > queueHighWater) {
                queueHighWater = queue.size();
                queueDepth = queueHighWater;
                processCount = processes.size();
            }
            queueSignal.release();
        }
        if (queueDepth >= 0) {
            PerfMetrics.logMetric(logger, "msgfw.queue_depth_high_water", 0L,
                "queue_depth", String.valueOf(queueDepth),
                "process_count", String.valueOf(processCount),
                "thread", getName(),
                "thread_daemon", String.valueOf(isDaemon()),
                "creator_thread", creatorThread,
                "creator_daemon", String.valueOf(creatorDaemon));
        }
    }

    private boolean shouldLogWait(long waitMs) {
        // System properties are read on every wait, so changes take effect without a restart.
        boolean logAll = Boolean.parseBoolean(System.getProperty("dortara.perf.msgfw.waitLogAll", "false"));
        if (logAll) {
            return true;
        }
        long threshold = 50L;
        try {
            threshold = Long.parseLong(System.getProperty("dortara.perf.msgfw.waitThresholdMs", String.valueOf(threshold)));
        } catch (NumberFormatException ignored) {
            threshold = 50L;
        }
        return waitMs >= threshold;
    }
}
