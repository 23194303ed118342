/*
 * Unchecked subclass of PKCS11TokenException with no extra state. Its constructors only forward to
 * the base type, so a handler for the base catches it.
 */
package com.brisarex.dortara.pkcs11.exception;

public class PKCS11TokenUserLockedException extends PKCS11TokenException {

    public PKCS11TokenUserLockedException() {
    }

    public PKCS11TokenUserLockedException(String s) {
        super(s);
    }

    public PKCS11TokenUserLockedException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public PKCS11TokenUserLockedException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Flags pass through as enableSuppression and writableStackTrace.
     */
    public PKCS11TokenUserLockedException(String s, Throwable throwable, boolean b, boolean b1) {
        super(s, throwable, b, b1);
    }
}
