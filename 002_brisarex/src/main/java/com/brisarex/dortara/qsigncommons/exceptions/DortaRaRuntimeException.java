package com.brisarex.dortara.qsigncommons.exceptions;

/**
 * Base unchecked exception of the application.
 */
public class DortaRaRuntimeException extends RuntimeException {

  public DortaRaRuntimeException(String message) {
    super(message);
  }

  public DortaRaRuntimeException(Throwable cause) {
    super(cause);
  }

  public DortaRaRuntimeException(String message, Throwable cause) {
    super(message, cause);
  }

  public DortaRaRuntimeException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
    super(message, cause, enableSuppression, writableStackTrace);
  }

  /**
   * True if the message of this exception or of any of its causes contains the text.
   */
  public boolean containsText(String text) {
    for (Throwable t = this; t != null; t = t.getCause()) {
      if (t.getMessage() != null && t.getMessage().contains(text)) {
        return true;
      }
      if (t.getCause() == t) {
        break;
      }
    }
    return false;
  }
}
