package com.brisarex.dortara.database.exceptions;

/**
 * The database is used before it was opened.
 */
public class DatabaseNotInitException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * A checked exception, so every caller must declare it or handle it.
   */
  public DatabaseNotInitException(String message) {
    super(message);
  }

  /**
   * Keeps the underlying failure as the cause, so its stack trace is not lost.
   */
  public DatabaseNotInitException(String message, Throwable cause) {
    super(message, cause);
  }
}
