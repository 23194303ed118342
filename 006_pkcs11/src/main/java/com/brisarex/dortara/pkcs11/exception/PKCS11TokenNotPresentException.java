/*
 * Unchecked subclass of PKCS11TokenException that adds no fields or behaviour, so catching the
 * base type also catches it.
 */
package com.brisarex.dortara.pkcs11.exception;

public class PKCS11TokenNotPresentException extends PKCS11TokenException {
    /**
     * Leaves both the message and the cause null.
     */
    public PKCS11TokenNotPresentException() {
    }

    public PKCS11TokenNotPresentException(String s) {
        super(s);
    }

    public PKCS11TokenNotPresentException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public PKCS11TokenNotPresentException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Flags pass through as enableSuppression and writableStackTrace.
     */
    public PKCS11TokenNotPresentException(String s, Throwable throwable, boolean b, boolean b1) {
        super(s, throwable, b, b1);
    }
}
