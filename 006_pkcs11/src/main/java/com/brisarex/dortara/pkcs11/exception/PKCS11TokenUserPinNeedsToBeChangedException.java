/*
 * Unchecked subclass of PKCS11TokenException with no extra state or logic. Every constructor
 * forwards unchanged to the base constructor of the same shape.
 */
package com.brisarex.dortara.pkcs11.exception;

public class PKCS11TokenUserPinNeedsToBeChangedException extends PKCS11TokenException {

    /**
     * Leaves both the message and the cause null.
     */
    public PKCS11TokenUserPinNeedsToBeChangedException() {
    }

    public PKCS11TokenUserPinNeedsToBeChangedException(String s) {
        super(s);
    }

    public PKCS11TokenUserPinNeedsToBeChangedException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public PKCS11TokenUserPinNeedsToBeChangedException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Flags pass through as enableSuppression and writableStackTrace.
     */
    public PKCS11TokenUserPinNeedsToBeChangedException(String s, Throwable throwable, boolean b, boolean b1) {
        super(s, throwable, b, b1);
    }
}
