package com.brisarex.dortara.database.exceptions;

/**
 * The database could not be opened or prepared.
 */
public class InitDatabaseException extends Exception {

  private static final long serialVersionUID = 1L;

  public InitDatabaseException(String message) {
    super(message);
  }

  public InitDatabaseException(String message, Throwable cause) {
    super(message, cause);
  }
}
