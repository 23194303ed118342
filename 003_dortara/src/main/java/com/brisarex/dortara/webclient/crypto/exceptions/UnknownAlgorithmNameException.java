/*
 * Unchecked exception, so methods may throw it without declaring it. Its constructors only forward
 * their arguments to RuntimeException.
 */
package com.brisarex.dortara.webclient.crypto.exceptions;

public class UnknownAlgorithmNameException extends RuntimeException {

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
     * Passing false for writableStackTrace skips filling in the stack trace.
     */
    public UnknownAlgorithmNameException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
