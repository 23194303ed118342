package app.signer;

/**
 * Outcome of starting or reconfiguring the signature service: ok, or the error text.
 */
public class InitResult {
  /**
   * The two factories are the only way to build one; error is null exactly when ok is true.
   */
  private final boolean ok;
  private final String error;

  private InitResult(boolean ok, String error) {
    this.ok = ok;
    this.error = error;
  }

  public static InitResult ok() {
    return new InitResult(true, null);
  }

  public static InitResult error(String error) {
    return new InitResult(false, error);
  }

  public boolean getOk() {
    return ok;
  }

  public String getError() {
    return error;
  }
}
