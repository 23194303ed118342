package com.brisarex.crypto.revocation;

/**
 * Raised when the revocation status of a certificate cannot be confirmed.
 */
public class CertificateRevocationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers that want to go on must catch it themselves.
     */
    public CertificateRevocationException(String message) {
        super(message);
    }
}
