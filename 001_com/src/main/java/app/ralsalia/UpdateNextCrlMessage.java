package app.ralsalia;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Self-sent step that makes the process download the CRL at its current index.
 */
public class UpdateNextCrlMessage extends OutgoingMessage {

  public UpdateNextCrlMessage(long processId, MessageLoopThread owner) {
    super(processId, owner, MessageType.updateNextCrl_request);
  }
}
