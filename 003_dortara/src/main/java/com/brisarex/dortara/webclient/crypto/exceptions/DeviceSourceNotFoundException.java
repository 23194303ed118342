/*
 * Checked exception with no state of its own, declared by ESignerKeyStore.sign. Each constructor
 * hands its arguments to Exception.
 */
package com.brisarex.dortara.webclient.crypto.exceptions;

public class DeviceSourceNotFoundException extends Exception {

    public DeviceSourceNotFoundException() {
        super();
    }

    public DeviceSourceNotFoundException(String message) {
        super(message);
    }

    public DeviceSourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeviceSourceNotFoundException(Throwable cause) {
        super(cause);
    }

    /**
     * The two flags let a thrower turn off suppressed-exception tracking or stack capture.
     */
    public DeviceSourceNotFoundException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
