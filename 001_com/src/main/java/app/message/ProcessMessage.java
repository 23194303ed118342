package app.message;

import com.brisarex.msgfw.enums.MessageType;
import messaging.EntityProvider;

/**
 * Outgoing message that has associated process.
 *
 * @param <P> type of associated process
 */
public class ProcessMessage<P extends MessageProcess> extends OutgoingMessage implements EntityProvider {
    private final P process;

    public ProcessMessage(MessageType messageType, P process) {
        // Message id equals the process id, so the owning loop routes the message to this process;
        // it has no sender.
        super(process.getProcessId(), null, messageType);
        this.process = process;
    }

    @Override
    public P getEntity() {
        return process;
    }
}
