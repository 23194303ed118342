/*
 * Outgoing message that carries a timestamp token with its creation and expiry dates and its
 * enabled and locked flags; the caller chooses the message type. The shorter constructor takes a
 * fresh process id from IdGenerator.nextId() instead of receiving one.
 */
package app.timestamp;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;
import app.message.IdGenerator;

import com.brisarex.msgfw.enums.MessageType;

import java.util.Date;

public class TimestampTokenMessage extends OutgoingMessage {
  private final Date createdDate;
  private final Date expiryDate;
  /**
   * The token array is stored and returned as the same reference.
   */
  private final byte[] token;
  private boolean enabled;
  private final boolean locked;

  public TimestampTokenMessage(long processId, MessageLoopThread owner, MessageType messageType, Date createdDate, byte[] token, Date expiryDate, boolean enabled, boolean locked) {
    super(processId, owner, messageType);
    this.createdDate = createdDate;
    this.token = token;
    this.expiryDate = expiryDate;
    this.enabled = enabled;
    this.locked = locked;
  }

  public TimestampTokenMessage(MessageLoopThread owner, MessageType messageType, Date createdDate, byte[] token, Date expiryDate, boolean enabled, boolean locked) {
    this(IdGenerator.nextId(), owner, messageType, createdDate, token, expiryDate, enabled, locked);
  }

  public byte[] getToken() {
    return token;
  }

  public Date getCreatedDate() {
    return createdDate;
  }

  public Date getExpiryDate() {
    return expiryDate;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isLocked() {
    return locked;
  }
}
