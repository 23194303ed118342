package app.message;

/**
 * Marker for data carried by a message.
 */
public interface MessagePayload {
}
