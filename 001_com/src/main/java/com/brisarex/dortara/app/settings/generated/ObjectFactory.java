package com.brisarex.dortara.app.settings.generated;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * JAXB scans this registry to learn every bound type; a new generated class needs a factory method
 * here or it is unknown to a context built from this package.
 */
@XmlRegistry
public class ObjectFactory {

    public UserPreferences createUserPreferences() {
        return new UserPreferences();
    }

    public DefaultCertificateXsdModel createDefaultCertificateXsdModel() {
        return new DefaultCertificateXsdModel();
    }

    /**
     * Nested types get their own factory methods, named by prefixing the enclosing class name, so
     * JAXB can instantiate them.
     */
    public UserPreferences.CommonSettings createUserPreferencesCommonSettings() {
        return new UserPreferences.CommonSettings();
    }

    public UserPreferences.ProxySettings createUserPreferencesProxySettings() {
        return new UserPreferences.ProxySettings();
    }

    public UserPreferences.SignPlaceXsdModel createUserPreferencesSignPlaceXsdModel() {
        return new UserPreferences.SignPlaceXsdModel();
    }

    public UserPreferences.VisualSignatureXsdModel createUserPreferencesVisualSignatureXsdModel() {
        return new UserPreferences.VisualSignatureXsdModel();
    }

    public SignProfileXsdModel createSignProfileXsdModel() {
        return new SignProfileXsdModel();
    }

    public TimeStampXsdModel createTimeStampXsdModel() {
        return new TimeStampXsdModel();
    }

    public SignDeviceXsdModel createSignDeviceXsdModel() {
        return new SignDeviceXsdModel();
    }

    /**
     * Each method returns a fresh instance with default values; nothing is cached or shared
     * between calls.
     */
    public SignDeviceXsdDriver createSignDeviceXsdDriver() {
        return new SignDeviceXsdDriver();
    }

}
