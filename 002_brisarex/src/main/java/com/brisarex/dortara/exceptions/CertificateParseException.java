/*
 * Unchecked exception wrapping a cause; its message is taken from the cause's toString().
 */
package com.brisarex.dortara.exceptions;

public class CertificateParseException extends RuntimeException {
    public CertificateParseException(Throwable e) {
        super(e);
    }
}
