package com.brisarex.document;

/**
 * Raised when a document is not in the expected format.
 */
public class DocumentFormatException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked; the message is the only detail it carries.
     */
    public DocumentFormatException(String message) {
        super(message);
    }
}
