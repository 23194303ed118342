/*
 * Contract for routing an outgoing message to the worker registered for a thread type.
 */
package messaging;

import app.message.OutgoingMessage;

import com.brisarex.msgfw.enums.MessageLoopThreadType;
import com.brisarex.msgfw.exceptions.SendMesssageException;

public interface MessageSender {
	void sendMessage(MessageLoopThreadType type, OutgoingMessage message) throws SendMesssageException;
}
