package app.flags;

/**
 * Switches read at startup that turn off background service threads.
 */
public class ThreadFlags {
  /**
   * Set by the "disableTrustThread" argument: the trusted-list thread is not started.
   */
  public static boolean trustListDisabled = false;
}
