package com.brisarex.msgfw.qsignentity.DortaraInterface;

/**
 * Raised when a run entity cannot be initialized.
 */
public class InitEntityException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InitEntityException(String message) {
        super(message);
    }
}
