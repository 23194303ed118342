package com.brisarex.crypto.signcontainers.xades.exceptions;

/**
 * Raised when a document is not a well formed XAdES signature.
 */
public class InvalidXadesFormat extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare it; the message is the only detail it carries.
     */
    public InvalidXadesFormat(String message) {
        super(message);
    }
}
