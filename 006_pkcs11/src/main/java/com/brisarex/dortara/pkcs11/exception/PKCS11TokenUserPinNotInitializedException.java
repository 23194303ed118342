/*
 * Unchecked subclass of PKCS11TokenException that adds nothing beyond its type. Each constructor
 * forwards unchanged, so a base-type handler also catches it.
 */
package com.brisarex.dortara.pkcs11.exception;

public class PKCS11TokenUserPinNotInitializedException extends PKCS11TokenException {
    /**
     * Leaves both the message and the cause null.
     */
    public PKCS11TokenUserPinNotInitializedException() {
    }

    public PKCS11TokenUserPinNotInitializedException(String s) {
        super(s);
    }

    public PKCS11TokenUserPinNotInitializedException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public PKCS11TokenUserPinNotInitializedException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Flags pass through as enableSuppression and writableStackTrace.
     */
    public PKCS11TokenUserPinNotInitializedException(String s, Throwable throwable, boolean b, boolean b1) {
        super(s, throwable, b, b1);
    }
}
