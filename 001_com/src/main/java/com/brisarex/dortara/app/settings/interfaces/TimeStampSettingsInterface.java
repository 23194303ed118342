package com.brisarex.dortara.app.settings.interfaces;

import com.brisarex.components.mvcpattern.ObservableModel;

/**
 * Time-stamp server settings; the auth method is a string that TimeStampAuthMethod.parse turns
 * into an enum.
 */
public interface TimeStampSettingsInterface extends ObservableModel<String> {
    public String getTimeStampServerUrl();
    public String getTimeStampUserName();
    public String getTimeStampPassword();
    public boolean isTimeStampAuthRequired();
    public String getTimeStampCertificatePath();
    public String getTimeStampCertificatePassword();
    public String getTimeStampPolicy();
    /**
     * May be null, empty or an unknown name; resolve() then infers the method from the other
     * fields.
     */
    public String getTimeStampAuthMethod();
    public String getTimeStampHashAlgorithm();
    /**
     * Only a getter exists for the proxy host.
     */
    public String getTimeStampProxyHost();

    public void setTimeStampServerUrl(String value);
    public void setTimeStampUserName(String value);
    public void setTimeStampPassword(String value);
    public void setTimeStampAuthRequired(boolean value);
    public void setTimeStampCertificatePath(String value);
    public void setTimeStampCertificatePassword(String value);
    public void setTimeStampPolicy(String value);
    public void setTimeStampAuthMethod(String value);
    public void setTimeStampHashAlgorithm(String value);

    /**
     * The preset's name, as entered in the name field (held by getTimeStampServerUrl).
     */
    public default String getTimeStampName() {
        return getTimeStampServerUrl();
    }

    /**
     * The address of the time-stamp server, as entered in the address field (held by
     * getTimeStampUserName).
     */
    public default String getTimeStampUrl() {
        return getTimeStampUserName();
    }

    /**
     * The requested time-stamp policy OID (held by getTimeStampPassword).
     */
    public default String getTimeStampPolicyOid() {
        return getTimeStampPassword();
    }

    /**
     * The path of the PEM private key for certificate authentication (held by getTimeStampPolicy).
     */
    public default String getTimeStampPrivateKeyPath() {
        return getTimeStampPolicy();
    }

    /**
     * The certificate file for certificate authentication (held by getTimeStampCertificatePassword).
     */
    public default String getTimeStampCertificateFile() {
        return getTimeStampCertificatePassword();
    }

    /**
     * The user name for user name and password authentication (held by getTimeStampHashAlgorithm).
     */
    public default String getTimeStampLoginName() {
        return getTimeStampHashAlgorithm();
    }

    /**
     * The password for user name and password authentication (held by getTimeStampCertificatePath).
     */
    public default String getTimeStampLoginPassword() {
        return getTimeStampCertificatePath();
    }

    /**
     * The token PIN is not kept with the preset; the token login asks for it.
     */
    public default String getTimeStampTokenPin() {
        return null;
    }

    /**
     * The key under which the preset's remaining credits are cached: its id.
     */
    public default String getTimeStampCacheKey() {
        return (String) getId3();
    }
}
