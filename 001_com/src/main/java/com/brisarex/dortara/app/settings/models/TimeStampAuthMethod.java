/*
 * Authentication methods for a time-stamp server, with parsing from a stored name and a way to
 * infer the method from other fields when no name is stored.
 */
package com.brisarex.dortara.app.settings.models;

import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.google.common.base.Strings;

public enum TimeStampAuthMethod {
    NONE, CERTIFICATE, USERNAME_PASSWORD;

    /**
     * Returns null for null, empty or unknown text; matching is exact, so "certificate" gives
     * null.
     */
    public static TimeStampAuthMethod parse(String string) {
        if(Strings.isNullOrEmpty(string) ) return null;
        try {
            return TimeStampAuthMethod.valueOf(string);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A parsed stored method wins. Otherwise the auth-required flag or a non-empty
     * getTimeStampCertificatePassword value gives CERTIFICATE, and anything else gives NONE. For
     * example: method null, flag false and value "x" yield CERTIFICATE.
     */
    public static TimeStampAuthMethod resolve(TimeStampSettingsInterface timeStampSettingsInterface) {
        TimeStampAuthMethod timeStampAuthMethod = TimeStampAuthMethod.parse(timeStampSettingsInterface.getTimeStampAuthMethod());
        if (timeStampAuthMethod != null) {
            return timeStampAuthMethod;
        }
        if(timeStampSettingsInterface.isTimeStampAuthRequired() || !Strings.isNullOrEmpty(timeStampSettingsInterface.getTimeStampCertificatePassword())) {
            return TimeStampAuthMethod.CERTIFICATE;
        }
        return NONE;
    }
}
