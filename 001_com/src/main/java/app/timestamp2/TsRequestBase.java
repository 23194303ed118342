package app.timestamp2;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.dortara.web.common.TokenTimeStampServerInfo;
import com.brisarex.msgfw.enums.MessageType;

/**
 * Common data of a request to timestamp a signature container: the file name, the parsed container
 * (or raw bytes), the timestamp server to use and the name of the signature to timestamp. The
 * process id (transaction id) tells the receiver where to send its response.
 */
public abstract class TsRequestBase<T> extends OutgoingMessage {

  private final String fileName;
  private final T container;
  private final TokenTimeStampServerInfo requestContext;
  private final String signatureName;

  protected TsRequestBase(MessageLoopThread owner, MessageType messageType, String fileName, T container,
      TokenTimeStampServerInfo requestContext, String signatureName) {
    super(owner, messageType);
    this.fileName = fileName;
    this.container = container;
    this.requestContext = requestContext;
    this.signatureName = signatureName;
  }

  /** A request without sender, type or content; all getters return null. */
  protected TsRequestBase() {
    this(null, null, null, null, null, null);
  }

  public String getFileName() {
    return fileName;
  }

  public T getContainer() {
    return container;
  }

  public TokenTimeStampServerInfo getRequestContext() {
    return requestContext;
  }

  public String getSignatureName() {
    return signatureName;
  }

  /** The id of the requesting process, carried as the transaction id. */
  public long getProcessId() {
    // Stored as the transaction id. getSessionId returns the same value, so setProcessId changes
    // both.
    return getTransactionId();
  }

  public void setProcessId(long processId) {
    setTransactionId(processId);
  }

  // Names used by the plain timestamp requests (AddTsRequest, AddTsaRequest).

  public T getDocumentBytes() {
    // This is the same field as getContainer. It holds bytes only when T is byte[].
    return container;
  }

  public String getDocumentName() {
    return fileName;
  }

  public TokenTimeStampServerInfo getSigningContext() {
    return requestContext;
  }

  public MessageLoopThread getParentOwner() {
    // The parent owner is simply the sender passed to the constructor.
    return getSender();
  }

  public long getSessionId() {
    // This is the same value as getProcessId.
    return getTransactionId();
  }
}
