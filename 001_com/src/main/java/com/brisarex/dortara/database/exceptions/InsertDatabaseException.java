/*
 * Checked exception for a record that could not be stored; the two-argument constructor keeps the
 * underlying cause.
 */
package com.brisarex.dortara.database.exceptions;

/**
 * Storing a record in the database failed.
 */
public class InsertDatabaseException extends Exception {

  private static final long serialVersionUID = 1L;

  public InsertDatabaseException(String message) {
    super(message);
  }

  public InsertDatabaseException(String message, Throwable cause) {
    super(message, cause);
  }
}
