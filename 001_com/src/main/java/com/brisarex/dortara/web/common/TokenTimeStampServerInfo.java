/*
 * Extends the timestamp server settings with token material: the signer certificate and chain as
 * bytes, a PIN, an enabled flag, and a TokenLoginManager that is kept out of XML binding.
 */
package com.brisarex.dortara.web.common;

import com.brisarex.dortara.pkcs.TokenLoginManager;

import jakarta.xml.bind.annotation.XmlTransient;

public class TokenTimeStampServerInfo extends TimeStampServerInfo {

    private byte[] signerCertificate;
    /**
     * Held as a single byte array and stored by reference, like the signer certificate.
     */
    private byte[] certificateChain;
    /**
     * Starts false, so a new instance stays disabled until setEnabled(true) is called.
     */
    private Boolean enabled = false;
    private String pin;

    /**
     * Marked XmlTransient on both the field and the getter, so JAXB neither writes it out nor
     * fills it on unmarshalling, and it exists only in memory.
     */
    @XmlTransient
    private TokenLoginManager tokenLogin;

    @SuppressWarnings("unused")
    public byte[] getSignerCertificate() {
        return signerCertificate;
    }

    @SuppressWarnings("unused")
    public void setSignerCertificate(byte[] signerCertificate) {
        this.signerCertificate = signerCertificate;
    }

    @SuppressWarnings("unused")
    public byte[] getCertificateChain() {
        return certificateChain;
    }

    @SuppressWarnings("unused")
    public void setCertificateChain(byte[] certificateChain) {
        this.certificateChain = certificateChain;
    }

    @SuppressWarnings("unused")
    public boolean getEnabled() {
        return enabled;
    }

    @SuppressWarnings("unused")
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    @SuppressWarnings("unused")
    public String getPin() {
        return pin;
    }

    @SuppressWarnings("unused")
    public void setPin(String pin) {
        this.pin = pin;
    }

    @SuppressWarnings("unused")
    @XmlTransient
    public TokenLoginManager getTokenLogin() {
        return tokenLogin;
    }

    @SuppressWarnings("unused")
    public void setTokenLogin(TokenLoginManager tokenLogin) {
        this.tokenLogin = tokenLogin;
    }
}
