package timer;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Sent by the timer thread to the thread that set the timeout, once the delay has passed.
 */
public class TimeoutExpiredRequest extends OutgoingMessage {

  public TimeoutExpiredRequest(MessageLoopThread sender, long transactionId) {
    super(sender, MessageType.timeoutExpired_request);
    // The expiry message carries the given transaction id.
    setTransactionId(transactionId);
  }
}
