/*
 * Checked exception with no state of its own. Every constructor passes its arguments straight to
 * Exception.
 */
package com.brisarex.dortara.webclient.crypto.exceptions;

public class NoSlotFoundException extends Exception {

    public NoSlotFoundException() {
        super();
    }

    public NoSlotFoundException(String message) {
        super(message);
    }

    public NoSlotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoSlotFoundException(Throwable cause) {
        super(cause);
    }

    /**
     * The two flags let a thrower skip stack capture or suppressed-exception tracking.
     */
    public NoSlotFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
