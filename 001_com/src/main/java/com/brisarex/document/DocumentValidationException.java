package com.brisarex.document;

/**
 * Raised when a document fails validation.
 */
public class DocumentValidationException extends RuntimeException {

    /**
     * Only the implicit no-argument constructor exists, so it carries no message.
     */
    private static final long serialVersionUID = 1L;
}
