package com.brisarex.dortara.esigner.ws;

/**
 * The portal answered, but with an error or an incomplete result.
 */
public class ErrorResponseException extends Exception {

  /**
   * Checked, so every caller of a portal request must handle it.
   */
  public ErrorResponseException(String message) {
    super(message);
  }
}
