package com.brisarex.dortara.qsigncommons.exceptions;

/**
 * Error meant for the user: the message is shown as it is, the detailed message (optional) in
 * the details part of the dialog.
 */
public class DortaRaUserException extends DortaRaRuntimeException {
  private final String detailedMessage;

  public DortaRaUserException(String message) {
    super(message);
    this.detailedMessage = null;
  }

  public DortaRaUserException(String message, Throwable cause) {
    super(message, cause);
    this.detailedMessage = null;
  }

  public DortaRaUserException(String message, String detailedMessage) {
    super(message);
    this.detailedMessage = detailedMessage;
  }

  public DortaRaUserException(String message, String detailedMessage, Throwable cause) {
    super(message, cause);
    this.detailedMessage = detailedMessage;
  }

  public String getDetailedMessage() {
    return detailedMessage;
  }
}
