/*
 * Runs periodic CRL refreshes as a message entity. A timer timeout triggers a database request for
 * all CRL update entries, the reply starts a new UpdateCrlProcess, and that process's finish
 * message schedules the next timeout. scheduleInitialCheck must be called once to start the cycle
 * with zero delay. Database errors and exceptions also schedule the next check, so a failure
 * delays the next run by one interval instead of stopping the cycle.
 */
package app.ralsalia;

import app.message.Message;
import app.message.MessageEntity;

import timer.TimerMessage;

import com.brisarex.downloads.qsignservice.schemas.servicesettings.UpdateCrlRunEntitySettings;
import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.exceptions.SendMesssageException;

import db.service.GetAllCrlUpdatesRequest;
import db.service.GetAllCrlUpdatesResponse;

import java.util.Date;

import messaging.MessageSender;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpdateCrlThread extends MessageEntity {
  private static final Logger log = LogManager.getLogger(UpdateCrlThread.class);
  /**
   * Delay between runs in milliseconds, converted from the configured seconds; for example, 3600
   * seconds gives 3,600,000. The multiplication is done in int arithmetic before the result is
   * stored as a long.
   */
  private final long refreshIntervalMs;

  UpdateCrlRunEntitySettings settings;

  private UpdateCrlThread(MessageSender messageSender, UpdateCrlRunEntitySettings settings) {
    super(messageSender, UpdateCrlThread.class);
    this.settings = settings;
    refreshIntervalMs = settings.getRefreshTimeSec().intValue() * 1000;
  }

  /**
   * The constructor is private, so instances are made only through this factory.
   */
  public static UpdateCrlThread create(MessageSender messageSender, UpdateCrlRunEntitySettings settings) {
    return new UpdateCrlThread(messageSender, settings);
  }

  /**
   * Starts the cycle; a zero delay makes the first check run as soon as the timer thread answers.
   */
  public void scheduleInitialCheck() throws SendMesssageException {
    scheduleNextCheck(0L);
  }

  @Override
  protected void routeMessage(Message message) {
    try {
      switch (message.getMessageType()) {
        case timeoutExpired_request:
          GetAllCrlUpdatesRequest crlUpdatesRequest = new GetAllCrlUpdatesRequest(this);
          sendMessage(MessageLoopThreadType.DATABASE, crlUpdatesRequest);
          break;
        case getAllRalsaLia_response:
          GetAllCrlUpdatesResponse crlUpdatesResponse = (GetAllCrlUpdatesResponse) message;
          // A failed fetch starts no process; only the next check is scheduled.
          if (crlUpdatesResponse.getCode() != MessageCode.OK) {
            log.error("Message type:{} result:{} Description:{}", crlUpdatesResponse.getMessageType(), crlUpdatesResponse.getCode(), crlUpdatesResponse.getErrorMessage());
            scheduleNextCheck(refreshIntervalMs);

            break;
          }

          UpdateCrlProcess process = new UpdateCrlProcess(this, crlUpdatesResponse.getWebCrlUpdates());
          // Registered before its start message is dispatched; the process then handles the whole
          // list and reports back with finishUpdateCrl_request.
          registerProcess(process);
          dispatchToProcess(process, new StartUpdateCrlMessage(process.getProcessId(), this));
          break;
        case finishUpdateCrl_request:
          // Sent by UpdateCrlProcess when it finishes, whether or not its entries succeeded, and
          // closes one cycle.
          scheduleNextCheck(refreshIntervalMs);
          break;
        default:
          // Unknown types throw here, and the catch below turns that into a logged error and a
          // scheduled check.
          throw new UnsupportedOperationException(message.toString() + " is not supported value for UpdateCrlThread");
      }
    } catch (Throwable e) {
      log.catching(e);
      scheduleNextCheck(refreshIntervalMs);
    }
  }

  // Asks the timer thread for a timeout after the given delay
  private void scheduleNextCheck(long waitTimeMs) throws SendMesssageException {
    // The absolute time is computed only for the log line; the timer message itself carries the
    // relative delay.
    long date = System.currentTimeMillis() + waitTimeMs;

    log.info("Next CRL check: " + new Date(date).toString());

    TimerMessage timerMessage = new TimerMessage(this, waitTimeMs);
    sendMessage(MessageLoopThreadType.TIMER, timerMessage);
  }
}
