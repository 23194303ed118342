/*
 * Two flags that choose whether signature and certificate checks run; the no-argument constructor
 * leaves both true.
 */
package com.brisarex.dortara.web.common;

public class ValidationChecks {
    private boolean checkSignature = true;
    private boolean checkCertificate = true;

    public ValidationChecks() {
    }

    /**
     * This constructor is the only way to set checkSignature, because only checkCertificate has a
     * setter.
     */
    public ValidationChecks(boolean checkSignature, boolean checkCertificate) {
        this.checkSignature = checkSignature;
        this.checkCertificate = checkCertificate;
    }

    @SuppressWarnings("unused")
    public boolean getCheckSignature() {
        return checkSignature;
    }

    @SuppressWarnings("unused")
    public boolean getCheckCertificate() {
        return checkCertificate;
    }

    @SuppressWarnings("unused")
    public void setCheckCertificate(boolean checkCertificate) {
        this.checkCertificate = checkCertificate;
    }
}
