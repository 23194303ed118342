package com.brisarex.crypto.exceptions;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

/**
 * Indicates that a timestamp could not be inserted
 */
public class UnableToInsertTimestampException extends DortaRaRuntimeException {
    /**
     * Construct {@link UnableToInsertTimestampException Unable to insert timestamp exception} with specified error <code>message</code>
     *
     * @param message Error message
     */
    public UnableToInsertTimestampException(String message) {
        // Only a message is carried; there is no constructor that takes a cause.
        super(message);
    }
}
