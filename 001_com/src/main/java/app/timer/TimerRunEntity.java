/*
 * Turns each timeout request into a delayed reply on one lazily created daemon scheduler thread.
 * routeMessage takes the requester's loop, transaction id and wait time from the message. It then
 * schedules a TimeoutExpiredRequest to be enqueued on that loop. Other message types are only
 * logged. onStop shuts the scheduler down.
 */
package app.timer;

import app.message.Message;
import app.message.MessageEntity;
import app.message.MessageLoopThread;

import messaging.MessageSender;

import timer.TimeoutExpiredRequest;
import timer.TimerMessage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Timer thread: for each TimerMessage it waits the requested time and then sends a
 * TimeoutExpiredRequest to the thread that asked for it.
 */
public class TimerRunEntity extends MessageEntity {
  private static final Logger logger = LogManager.getLogger(TimerRunEntity.class);

  private ScheduledExecutorService scheduler;

  private TimerRunEntity(MessageSender messageSender) {
    super(messageSender, TimerRunEntity.class);
  }

  public static TimerRunEntity create(MessageSender messageSender) {
    return new TimerRunEntity(messageSender);
  }

  /**
   * Created on first use under this object's lock, the same lock onStop takes, so the two cannot
   * interleave.
   */
  private synchronized ScheduledExecutorService scheduler() {
    if (scheduler == null) {
      scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DortaRa timer");
        // A daemon thread does not keep the JVM alive when only pending timers remain.
        thread.setDaemon(true);
        return thread;
      });
    }
    return scheduler;
  }

  @Override
  protected void routeMessage(Message message) {
    switch (message.getMessageType()) {
      case setTimeOut_request:
        TimerMessage timerMessage = (TimerMessage) message;
        MessageLoopThread receiver = timerMessage.getSender();
        // Read before scheduling, so the reply carries the requester's own transaction id for
        // matching.
        long transactionId = timerMessage.getTransactionId();
        // Negative waits are clamped to 0. A wait of -5 ms fires at once; a wait of 200 ms fires
        // after 200 ms.
        scheduler().schedule(() -> receiver.enqueue(new TimeoutExpiredRequest(this, transactionId)),
            Math.max(0L, timerMessage.getWaitTimeMs()), TimeUnit.MILLISECONDS);
        break;
      default:
        logger.error("{} is not supported by the timer thread", message.getMessageType());
    }
  }

  @Override
  public void onStop() {
    synchronized (this) {
      if (scheduler != null) {
        // shutdownNow cancels timeouts that have not yet fired, so their requesters get no reply.
        scheduler.shutdownNow();
      }
    }
  }
}
