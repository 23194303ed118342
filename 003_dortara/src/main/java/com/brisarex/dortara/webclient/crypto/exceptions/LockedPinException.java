/*
 * Checked exception with no state of its own. The key store search, sign and verify methods
 * declare it.
 */
package com.brisarex.dortara.webclient.crypto.exceptions;

public class LockedPinException extends Exception {

    public LockedPinException() {
        super();
    }

    public LockedPinException(String message) {
        super(message);
    }

    public LockedPinException(String message, Throwable cause) {
        super(message, cause);
    }

    public LockedPinException(Throwable cause) {
        super(cause);
    }

}
