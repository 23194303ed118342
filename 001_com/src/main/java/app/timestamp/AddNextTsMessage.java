package app.timestamp;

import app.message.MessageLoopThread;
import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageType;

public class AddNextTsMessage extends OutgoingMessage {
  public AddNextTsMessage(long processId, MessageLoopThread owner) {
    super(processId, owner, MessageType.addNextTsMessage_request);
  }
}
