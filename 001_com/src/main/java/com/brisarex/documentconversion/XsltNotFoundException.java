package com.brisarex.documentconversion;

/**
 * Raised when no XSLT is found to present a form.
 */
public class XsltNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Carries no message or cause; the type alone tells what failed.
     */
    public XsltNotFoundException() {
        super();
    }
}
