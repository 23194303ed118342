/*
 * Message typed startUpdateCrl_request, carrying only a process id and owner, that starts an
 * UpdateCrlProcess working through its list.
 */
package app.ralsalia;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageType;

public class StartUpdateCrlMessage extends OutgoingMessage {

  public StartUpdateCrlMessage(long processId, MessageLoopThread owner) {
    super(processId, owner, MessageType.startUpdateCrl_request);
  }
}
