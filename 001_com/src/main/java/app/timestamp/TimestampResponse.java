/*
 * Carries the timestamp thread's answer back to the requesting process: the process id becomes the
 * response id, the message type is fixed, and the token travels beside a message code that tells
 * success from failure.
 */
package app.timestamp;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

import org.bouncycastle.tsp.TimeStampToken;

/**
 * Answer of the time-stamp entity: the token, or null with an error code.
 */
public class TimestampResponse extends ResponseMessage {

  private final TimeStampToken timeStampToken;

  public TimestampResponse(long processId, MessageLoopThread sender, TimeStampToken timeStampToken, MessageCode code) {
    super(processId, sender, MessageType.downloadTimeStamp_response, code);
    this.timeStampToken = timeStampToken;
  }

  public TimeStampToken getTimeStampToken() {
    return timeStampToken;
  }
}
