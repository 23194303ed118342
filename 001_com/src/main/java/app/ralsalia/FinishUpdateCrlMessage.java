/*
 * Message typed finishUpdateCrl_request, carrying only a process id and owner, that tells the CRL
 * update thread a run has ended.
 */
package app.ralsalia;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageType;

public class FinishUpdateCrlMessage extends OutgoingMessage {

  public FinishUpdateCrlMessage(long processId, MessageLoopThread owner) {
    super(processId, owner, MessageType.finishUpdateCrl_request);
  }
}
