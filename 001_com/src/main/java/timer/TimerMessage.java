package timer;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Asks the timer thread to send a timeoutExpired message back to the sender after a delay.
 */
public class TimerMessage extends OutgoingMessage {
  /**
   * Delay in milliseconds; the constructor accepts any value, including zero or negative.
   */
  private final long waitTimeMs;

  public TimerMessage(MessageLoopThread sender, long waitTimeMs) {
    super(sender, MessageType.setTimeOut_request);
    this.waitTimeMs = waitTimeMs;
  }

  public long getWaitTimeMs() {
    return waitTimeMs;
  }
}
