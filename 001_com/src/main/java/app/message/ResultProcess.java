package app.message;

/**
 * Represents abstract selective message processor with result.
 * <br>
 * Message process is structure (sub-class)- can be thought as kind of micro worker. The message process is
 * a stateful entity that none public class members can be accessed only through its message loop.
 * This fact makes message process thread safe.
 * <br>
 * A message process can send message to another message loop threads as well back to own message loop.
 *
 */

public abstract class ResultProcess<R> extends MessageProcess {
    /**
     * Set by subclasses; read only after completion as the javadoc states.
     */
    protected R result;
    protected String error;

    protected ResultProcess(MessageEntity owner) {
        super(owner);
    }

    /**
     * Returns the result of the process. Should be called after the process receives FINAL_RUN.
     * @return result
     */
    public final R getResult() {
        return result;
    }

    /**
     * Returns the error message of the process. Should be called after the process receives FINAL_RUN.
     * @return error
     */
    public final String getError() {
        return error;
    }
}
