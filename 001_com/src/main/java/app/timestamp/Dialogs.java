package app.timestamp;

import app.message.MessageEntity;
import app.message.MessageLoopThread;
import app.message.MessageProcess;

import com.brisarex.model.verify.ValidationReport;

/**
 * Base of a verification process that answers one requester: it keeps the requester's loop, the
 * requester's transaction id and the report being built.
 */
public abstract class Dialogs extends MessageProcess {

  protected ValidationReport report;
  protected MessageLoopThread messageLoop;
  /**
   * The requester's id, used when answering messageLoop. It is separate from this process's own
   * processId.
   */
  protected long transactionId;

  protected Dialogs(long processId, MessageEntity owner) {
    super(processId, owner);
  }
}
