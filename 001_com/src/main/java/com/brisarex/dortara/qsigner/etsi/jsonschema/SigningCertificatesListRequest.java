/*
 * Jackson binding of a request for the user's credential list; requestID, lang, certificates,
 * certInfo and profile map to JSON fields of the same names. Fields left null are omitted from the
 * written JSON, so a caller sets only what it needs.
 */
package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Request of the list of signing certificates (credentials) of the user.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SigningCertificatesListRequest {

    private String requestID;
    private String lang;
    /**
     * Written through CertificatesOptions.toString, so SINGLE goes out as "single".
     */
    private CertificatesOptions certificates;
    /**
     * A Boolean rather than a boolean, so leaving it null drops certInfo from the request instead
     * of sending false.
     */
    private Boolean certInfo;
    private String profile;

    @JsonProperty("requestID")
    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    @JsonProperty("lang")
    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    @JsonProperty("certificates")
    public CertificatesOptions getCertificates() {
        return certificates;
    }

    public void setCertificates(CertificatesOptions certificates) {
        this.certificates = certificates;
    }

    @JsonProperty("certInfo")
    public Boolean getCertInfo() {
        return certInfo;
    }

    public void setCertInfo(Boolean certInfo) {
        this.certInfo = certInfo;
    }

    @JsonProperty("profile")
    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }
}
