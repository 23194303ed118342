package com.brisarex.crypto.signcontainers.xades.exceptions;

/**
 * Raised when a XAdES signature cannot be processed.
 */
public class XadesSignatureException extends RuntimeException {

    /**
     * Only the implicit no-argument constructor exists, so it carries no message.
     */
    private static final long serialVersionUID = 1L;
}
