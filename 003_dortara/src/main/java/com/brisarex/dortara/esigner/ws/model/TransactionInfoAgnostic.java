/*
 * Mutable holder for transaction details that does not depend on the transport; the REST client's
 * transactionInfo fills it. The fields use boxed Boolean and String so that null can stand for a
 * value the server did not send.
 */
package com.brisarex.dortara.esigner.ws.model;

public class TransactionInfoAgnostic {

    private Boolean batchSign;
    private Boolean flagQc;
    private Boolean flagQscd;
    /**
     * Set only when the response carries a certificate filter with an issuer that has this
     * identifier; otherwise it stays null.
     */
    private String authorityKeyIdentifier;

    public Boolean getBatchSign() {
        return batchSign;
    }

    public void setBatchSign(Boolean batchSign) {
        this.batchSign = batchSign;
    }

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
