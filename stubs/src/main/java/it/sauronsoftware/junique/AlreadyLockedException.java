// Stand-in for JUnique (it.sauronsoftware.junique): only the members this project calls.
package it.sauronsoftware.junique;

/**
 * Thrown when the lock id is already held, by another process or by this one.
 */
public class AlreadyLockedException extends Exception {
  private static final long serialVersionUID = 1L;

  public AlreadyLockedException(String id) {
    super("Lock already held: " + id);
  }
}
