/*
 * Jackson binding of a credential-information reply. cert and key describe the credential, while
 * error and error_description carry a failure reported by the service. Unknown JSON fields are
 * skipped and null fields are left out when writing.
 */
package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Information about one signing credential: its certificate and key.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CertificateInformationRetrievalResponse {

    private Cert cert;
    private Key key;
    private String error;
    private String errorDescription;

    @JsonProperty("cert")
    public Cert getCert() {
        return cert;
    }

    public void setCert(Cert cert) {
        this.cert = cert;
    }

    @JsonProperty("key")
    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    @JsonProperty("error")
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Written as error_description, but read from either error_description or errorDescription, so
     * both naming styles deserialize.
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
