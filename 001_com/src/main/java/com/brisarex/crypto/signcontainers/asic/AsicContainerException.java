package com.brisarex.crypto.signcontainers.asic;

/**
 * Raised when an ASiC container cannot be built or is not valid.
 */
public class AsicContainerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AsicContainerException(String message) {
        super(message);
    }
}
