/*
 * Unchecked base exception for the PKCS#11 token errors, and each constructor passes its arguments
 * straight to the matching RuntimeException constructor.
 */
package com.brisarex.dortara.pkcs11.exception;

public class PKCS11TokenException extends RuntimeException {

    public PKCS11TokenException() {
    }

    public PKCS11TokenException(String s) {
        super(s);
    }

    public PKCS11TokenException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public PKCS11TokenException(Throwable throwable) {
        super(throwable);
    }

    /**
     * The two flags map to enableSuppression and writableStackTrace.
     */
    public PKCS11TokenException(String s, Throwable throwable, boolean b, boolean b1) {
        super(s, throwable, b, b1);
    }
}
