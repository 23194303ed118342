package app.validation;

/**
 * Project-side holder of the "malformed Lock dictionary" workaround flag that SignatureValidator
 * reads around each validation. The flag is kept per thread, as one validation runs on one thread.
 * Whoever handles a signature field /Lock dictionary without the required /Action entry calls
 * markWorkaroundTriggered.
 */
public final class PdfLockAction {

  /**
   * Every thread starts at false.
   */
  private static final ThreadLocal<Boolean> TRIGGERED = ThreadLocal.withInitial(() -> Boolean.FALSE);

  private PdfLockAction() {
  }

  public static void markWorkaroundTriggered() {
    TRIGGERED.set(Boolean.TRUE);
  }

  public static boolean wasWorkaroundTriggered() {
    return TRIGGERED.get();
  }

  public static void clearWorkaroundFlag() {
    // Removing the value resets it to false and drops the entry from pooled threads.
    TRIGGERED.remove();
  }
}
