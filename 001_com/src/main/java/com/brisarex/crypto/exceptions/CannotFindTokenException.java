package com.brisarex.crypto.exceptions;

/**
 * Signing-token failure reported to the user by its message.
 */
public class CannotFindTokenException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so it passes up without throws clauses; the message is the text the user sees.
     */
    public CannotFindTokenException(String message) {
        super(message);
    }
}
