package com.brisarex.crypto.signcontainers.xades.exceptions;

/**
 * Raised when the signature value or a reference fails core validation.
 */
public class XadesInvalidSignatureHashException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked; the message is the only detail it carries.
     */
    public XadesInvalidSignatureHashException(String message) {
        super(message);
    }
}
