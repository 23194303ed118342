package com.brisarex.dortara.database.exceptions;

/**
 * Checked exception for failures while setting up the database, so callers must handle or declare
 * it.
 */
public class InitDatabaseException extends Exception {
    public InitDatabaseException() {
    }

    public InitDatabaseException(String message) {
        super(message);
    }

    public InitDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
