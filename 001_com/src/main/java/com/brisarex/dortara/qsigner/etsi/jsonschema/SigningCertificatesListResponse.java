/*
 * Jackson binding of the credential-list reply. credentialIDs lists the credential identifiers,
 * and certificates holds certificate strings when they were requested. error and error_description
 * report a failure. Unknown fields are ignored and nulls are not written.
 */
package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * List of the signing credentials of the user, with their certificates when asked for.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SigningCertificatesListResponse {

    private List<String> credentialIDs;
    /**
     * Kept as plain strings, and null when the reply has no certificates field.
     */
    private List<String> certificates;
    private String error;
    private String errorDescription;

    @JsonProperty("credentialIDs")
    public List<String> getCredentialIDs() {
        return credentialIDs;
    }

    public void setCredentialIDs(List<String> credentialIDs) {
        this.credentialIDs = credentialIDs;
    }

    @JsonProperty("certificates")
    public List<String> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<String> certificates) {
        this.certificates = certificates;
    }

    @JsonProperty("error")
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * The error text is read from either error_description or errorDescription, and written back
     * out as error_description.
     */
    @JsonProperty("error_description")
    @JsonAlias("errorDescription")
    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
