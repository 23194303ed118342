package com.brisarex.documentconversion;

/**
 * Raised when a document cannot be converted to PDF.
 */
public class UnsupportedPdfConversionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries no message or cause; the type alone tells what failed.
     */
    public UnsupportedPdfConversionException() {
        super();
    }
}
