package com.brisarex.networking;

/**
 * Thrown when a server answers with a content type other than the expected ones.
 */
public class InvalidContentTypeException extends RuntimeException {

  /**
   * Unchecked, so callers are not made to declare or catch it.
   */
  public InvalidContentTypeException(String message) {
    super(message);
  }
}
