/*
 * Settings for reaching a timestamp server: the URL, an optional policy OID, the authentication
 * type and the credential fields that go with it (certificate bytes, or a username and password).
 * The class only stores values through plain accessors. It does not check that the filled
 * credentials match the chosen type, and it does not validate the URL. TokenTimeStampServerInfo
 * extends it with token-specific material.
 */
package com.brisarex.dortara.web.common;

public class TimeStampServerInfo {

    /**
     * The three ways of authenticating to the server; this class itself sets only the default.
     */
    public enum AuthentificationType {
        NO_AUTHENTIFICATION,
        CERTIFICATE_TOKEN,
        USERNAME_PASSWORD
    }

    @SuppressWarnings("squid:UndocumentedApi")
    private String password;
    /**
     * Starts as NO_AUTHENTIFICATION, so an instance that never has its setter called reports no
     * authentication; passing null to the setter replaces that default with null.
     */
    private AuthentificationType authentificationType = AuthentificationType.NO_AUTHENTIFICATION;
    @SuppressWarnings("squid:UndocumentedApi")
    private String username;
    private byte[] certificate;
    private String url;
    private String policyOid;

    @SuppressWarnings("squid:UndocumentedApi")
    public String getUrl() {
        return this.url;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public void setUrl(String url) {
        this.url = url;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public AuthentificationType getAuthentificationType() {
        return authentificationType;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public void setAuthentificationType(AuthentificationType authentificationType) {
        this.authentificationType = authentificationType;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public byte[] getCertificate() {
        return certificate;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public void setCertificate(byte[] certificate) {
        // The array is stored and returned by reference, so later changes by the caller show
        // through getCertificate.
        this.certificate = certificate;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public String getPolicyOid() {
        return policyOid;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public void setPolicyOid(String policyOid) {
        this.policyOid = policyOid;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public String getPassword() {
        return this.password;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public void setPassword(String password) {
        this.password = password;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public String getUsername() {
        return this.username;
    }

    @SuppressWarnings("squid:UndocumentedApi")
    public void setUsername(String username) {
        this.username = username;
    }
}
