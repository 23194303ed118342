package com.brisarex.document;

/**
 * Raised when something a document viewer needs is missing.
 */
public class PrerequisiteException extends RuntimeException {

    /**
     * Only the implicit no-argument constructor exists, so it carries no message.
     */
    private static final long serialVersionUID = 1L;
}
