// Stand-in for JUnique (it.sauronsoftware.junique): only the members this project calls.
package it.sauronsoftware.junique;

/**
 * Receives the messages sent to a lock id by other processes; the returned string is the answer
 * handed back to the sender (may be null).
 */
public interface MessageHandler {
  String handle(String message);
}
