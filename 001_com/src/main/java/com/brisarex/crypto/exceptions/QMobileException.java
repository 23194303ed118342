package com.brisarex.crypto.exceptions;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

/**
 * Runtime exception for this module; every constructor only delegates to the parent.
 */
public class QMobileException extends DortaRaRuntimeException {
    /**
     * Construct exception with <code>message</code> and <code>cause</code>
     *
     * @param message Error message
     * @param cause   Cause of this exception
     */
    public QMobileException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Construct exception with error <code>message</code>
     *
     * @param message Error message
     */
    public QMobileException(String message) {
        super(message);
    }

    /**
     * Construct exception with <code>cause</code>
     *
     * @param cause Cause of this exception
     */
    public QMobileException(Throwable cause) {
        super(cause);
    }

    /**
     * Construct exception with <code>message</code> and <code>cause</code> and given enableSuppression and writableStackTrace
     *
     * @param message            Error message
     * @param cause              Cause of this exception
     */
    public QMobileException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        // The two flags pass straight through to the parent and control suppressed exceptions and
        // stack-trace capture.
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
