package com.brisarex.crypto.signcontainers.xades.exceptions;

/**
 * Raised when a signed reference does not match its digest.
 */
public class XadesInvalidReferenceHashException extends RuntimeException {

    /**
     * Only the implicit no-argument constructor exists, so it carries no message.
     */
    private static final long serialVersionUID = 1L;
}
