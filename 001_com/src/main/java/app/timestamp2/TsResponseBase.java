package app.timestamp2;

import app.message.MessageLoopThread;
import app.message.ResponseMessage;

import com.brisarex.msgfw.enums.MessageCode;
import com.brisarex.msgfw.enums.MessageType;

/**
 * Response to a timestamp request: the timestamped bytes (token or container) sent to the
 * requesting process; on error the code and message are set and the bytes may be null.
 */
public abstract class TsResponseBase extends ResponseMessage {

  private final byte[] responseBytes;

  protected TsResponseBase(long processId, MessageLoopThread owner, MessageType messageType, byte[] responseBytes) {
    // Every response starts as OK. An error response must set its code and error message after
    // construction.
    super(processId, owner, messageType, MessageCode.OK);
    this.responseBytes = responseBytes;
  }

  public byte[] getResponseBytes() {
    return responseBytes;
  }

  public byte[] getTimestampToken() {
    // Returns the same array as getResponseBytes, without a copy.
    return responseBytes;
  }
}
