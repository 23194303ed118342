package com.brisarex.dortara.webclient.crypto.exceptions;

/**
 * Checked exception for a PIN the token rejected (CKR_PIN_INCORRECT).
 */
public class InvalidPinException extends Exception {

    /**
     * Keeps the token's exception as cause, so its detail is not lost.
     */
    public InvalidPinException(String message, Throwable cause) {
        super(message, cause);
    }

}
