/*
 * Mutable holder for certificate filter criteria: two nullable Boolean flags and an authority key
 * identifier, each with a plain getter and setter.
 */
package com.brisarex.dortara.webclient.models;

public class CertificateFilterModel {
    /**
     * The boxed Boolean gives each flag a third state, null, until its setter is called.
     */
    private Boolean flagQc;
    private Boolean flagQscd;
    private String authorityKeyIdentifier;

    public Boolean getFlagQc() {
        return flagQc;
    }

    public void setFlagQc(Boolean flagQc) {
        this.flagQc = flagQc;
    }

    public Boolean getFlagQscd() {
        return flagQscd;
    }

    public void setFlagQscd(Boolean flagQscd) {
        this.flagQscd = flagQscd;
    }

    public String getAuthorityKeyIdentifier() {
        return authorityKeyIdentifier;
    }

    public void setAuthorityKeyIdentifier(String authorityKeyIdentifier) {
        this.authorityKeyIdentifier = authorityKeyIdentifier;
    }
}
