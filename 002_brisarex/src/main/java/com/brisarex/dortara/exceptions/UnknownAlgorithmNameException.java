/*
 * Unchecked exception that mirrors each standard Throwable constructor, so callers need no throws
 * clause.
 */
package com.brisarex.dortara.exceptions;

/**
 * Exception thrown when an unknown algorithm is found.
 */
public class UnknownAlgorithmNameException extends RuntimeException {
    /**
     * Message and cause both stay null.
     */
    public UnknownAlgorithmNameException() {
        super();
    }

    public UnknownAlgorithmNameException(String message) {
        super(message);
    }

    public UnknownAlgorithmNameException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnknownAlgorithmNameException(Throwable cause) {
        super(cause);
    }

    /**
     * Passing false for writableStackTrace skips capturing the stack trace; false for
     * enableSuppression makes addSuppressed ignore its argument.
     */
    public UnknownAlgorithmNameException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
