package com.brisarex.dortara.webclient.crypto.exceptions;

import java.security.cert.CertificateException;

/**
 * The certificate under an alias on the device is not the one chosen for signing (the card was
 * probably swapped). Extends CertificateException so it passes through the key store methods that
 * declare only that type.
 */
public class CertificateMismatchException extends CertificateException {

    /**
     * As a CertificateException it is caught by any catch of that type. Catch it first to tell a
     * swapped card apart.
     */
    public CertificateMismatchException(String message) {
        super(message);
    }

}
