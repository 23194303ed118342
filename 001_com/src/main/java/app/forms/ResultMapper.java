package app.forms;

import app.message.ResultProcess;

/**
 * Turns the outcome of a result process into the caller's result type: a finished process, a
 * process that failed with a message, or a service that could not start.
 * Implementations override convert(P) or toResult(P), and convert(P, String) or
 * errorResult(P, String); each pair delegates to the other.
 */
public interface ResultMapper<P extends ResultProcess, T> {

  /** Result for a service that is not initialised. */
  T convert(String message);

  /**
   * Each default calls its partner. An implementation that overrides neither method of a pair
   * recurses until a StackOverflowError.
   */
  default T convert(P process) {
    return toResult(process);
  }

  default T convert(P process, String message) {
    return errorResult(process, message);
  }

  default T toResult(P process) {
    return convert(process);
  }

  default T errorResult(P process, String message) {
    return convert(process, message);
  }
}
