package com.brisarex.crypto.exceptions;

/**
 * Raised when a signature cannot be extended; the reason tells why.
 */
public class UnableToExtendSignatureException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * NoSignature is the only declared reason; a new cause of failure needs a new constant here.
     */
    public enum UnableReason {
        NoSignature
    }

    private final UnableReason reason;

    public UnableToExtendSignatureException(UnableReason reason, String message) {
        super(message);
        this.reason = reason;
    }
}
