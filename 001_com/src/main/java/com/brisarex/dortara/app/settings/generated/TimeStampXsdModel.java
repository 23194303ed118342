/*
 * JAXB-bound bean for one timestamp server preset, stored in the user preferences. With field
 * access, JAXB reads and writes the protected fields directly, in the element order given by
 * propOrder, while the accessors serve application code. The list models copy edited presets into
 * it through TimeStampModel.toXsdModel and find a preset by comparing getId with their keys.
 */
package com.brisarex.dortara.app.settings.generated;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A timestamp server preset stored in UserPreferences/CommonSettings/timeStamps.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeStampXsdModel", propOrder = {
    "id",
    "name",
    "url",
    "policy",
    "authRequired",
    "authMethod",
    "userName",
    "password",
    "certificateLocation",
    "certificatePassword",
    "hashAlgorithm"
})
public class TimeStampXsdModel {

    // Key of the preset, matched against the entries of the stored order and against the presets'
    // getId3. The list models call getId().equals(key) on every stored preset, so each stored
    // preset needs a non-null id.
    protected String id;
    protected String name;
    protected String url;
    protected String policy;
    // Primitive boolean, so a preset whose XML has no authRequired element reads as false.
    protected boolean authRequired;
    protected String authMethod;
    protected String userName;
    // Kept as plain text in the stored preferences, like certificatePassword.
    protected String password;
    protected String certificateLocation;
    protected String certificatePassword;
    protected String hashAlgorithm;

    // JAXB needs a no-argument constructor to create the bean while unmarshalling.
    public TimeStampXsdModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(final String value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(final String value) {
        this.name = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String value) {
        this.url = value;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(final String value) {
        this.policy = value;
    }

    public boolean isAuthRequired() {
        return authRequired;
    }

    public void setAuthRequired(final boolean value) {
        this.authRequired = value;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public void setAuthMethod(final String value) {
        this.authMethod = value;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(final String value) {
        this.userName = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String value) {
        this.password = value;
    }

    public String getCertificateLocation() {
        return certificateLocation;
    }

    public void setCertificateLocation(final String value) {
        this.certificateLocation = value;
    }

    public String getCertificatePassword() {
        return certificatePassword;
    }

    public void setCertificatePassword(final String value) {
        this.certificatePassword = value;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    public void setHashAlgorithm(final String value) {
        this.hashAlgorithm = value;
    }

}
