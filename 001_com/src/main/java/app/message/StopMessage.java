package app.message;

import com.brisarex.msgfw.enums.MessageType;

/**
 * Represent message to stop message loop.
 */
public class StopMessage extends Message {
    public StopMessage(MessageLoopThread sender) {
        // The loop recognises stop by type, not by class.
        super(sender, MessageType.eStop);
    }
}
