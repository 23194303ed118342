/*
 * Checked exception with no state of its own. Its constructors only forward to Exception.
 */
package com.brisarex.dortara.webclient.crypto.exceptions;

public class PKCS11Problem extends Exception {

    public PKCS11Problem() {
        super();
    }

    public PKCS11Problem(String message) {
        super(message);
    }

    public PKCS11Problem(String message, Throwable cause) {
        super(message, cause);
    }

    public PKCS11Problem(Throwable cause) {
        super(cause);
    }

    /**
     * Setting writableStackTrace to false skips filling in the stack trace.
     */
    public PKCS11Problem(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
