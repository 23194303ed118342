package validation;

/**
 * Outcome of one validation check: passed, or failed with a message.
 */
public class CheckResult {

  private final boolean passed;
  private final String message;

  private CheckResult(boolean passed, String message) {
    this.passed = passed;
    this.message = message;
  }

  public static CheckResult pass() {
    return new CheckResult(true, null);
  }

  public static CheckResult fail(String message) {
    return new CheckResult(false, message);
  }

  public boolean isValid() {
    return passed;
  }

  public Boolean getPassed() {
    return passed;
  }

  public String getMessage() {
    return message;
  }
}
