/*
 * Unchecked subclass of PKCS11TokenException, so callers can catch it alone or through the base
 * type. It adds no state or behaviour.
 */
package com.brisarex.dortara.pkcs11.exception;

public class PKCS11TokenNotInitialisedException extends PKCS11TokenException {

    /**
     * Leaves both the message and the cause null.
     */
    public PKCS11TokenNotInitialisedException() {
    }

    public PKCS11TokenNotInitialisedException(String s) {
        super(s);
    }

    public PKCS11TokenNotInitialisedException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public PKCS11TokenNotInitialisedException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Flags pass through as enableSuppression and writableStackTrace.
     */
    public PKCS11TokenNotInitialisedException(String s, Throwable throwable, boolean b, boolean b1) {
        super(s, throwable, b, b1);
    }
}
