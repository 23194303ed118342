package app.timestamp;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.msgfw.enums.MessageType;

/**
 * Request to the time-stamp entity to obtain a token over the given data from the given server.
 * The requesting process id travels as the transaction id; the answer is a TimestampResponse.
 */
public class TimestampRequest extends OutgoingMessage {

  private final byte[] data;
  private final String algorithm;
  private final TokenTimeStampServerInfo serverInfo;

  public TimestampRequest(MessageLoopThread owner, byte[] data, String algorithm, TokenTimeStampServerInfo serverInfo) {
    // The message carries no separate message id. data is stored as given, not copied.
    super(owner, MessageType.downloadTimeStamp_request);
    this.data = data;
    this.algorithm = algorithm;
    this.serverInfo = serverInfo;
  }

  public byte[] getData() {
    return data;
  }

  /** Digest algorithm name, or the policy OID when the caller requests one. */
  public String getAlgorithm() {
    return algorithm;
  }

  public TokenTimeStampServerInfo getServerInfo() {
    return serverInfo;
  }

  /**
   * The process id and the transaction id are one field, so setting either sets both.
   */
  public long getProcessId() {
    return getTransactionId();
  }

  public void setProcessId(long processId) {
    setTransactionId(processId);
  }
}
