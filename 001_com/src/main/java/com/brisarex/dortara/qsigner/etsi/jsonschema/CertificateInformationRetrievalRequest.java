/*
 * JSON request model for retrieving certificate information about one credential: request and
 * credential identifiers, response language, certificate options, two flags for extra information
 * and the protocol profile. Fields are set through chainable methods that return this or through
 * plain setters, and are read through getters marked @JsonProperty. NON_NULL inclusion drops any
 * field left null. equals, hashCode and toString span all seven fields.
 */
package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Profile for certificate information retrieval request
 */
@ApiModel(description = "Profile for certificate information retrieval request")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CertificateInformationRetrievalRequest {


    private String requestID;
    private String credentialID;
    private String lang;
    /**
     * A nested options object; its own equals and toString are used by this class's equals and
     * toString.
     */
    private CertificatesOptions certificates;
    /**
     * The boxed Boolean gives three states: true, false, or null, and null leaves the flag out of
     * the JSON rather than sending false.
     */
    private Boolean certInfo;
    private Boolean authInfo;
    private String profile;


    /**
     * Data from the client application generally used to handle a signature transaction identifier.
     **/
    public CertificateInformationRetrievalRequest requestID(String requestID) {
        // Stored as given, with no length or format check.
        this.requestID = requestID;
        return this;
    }

    @ApiModelProperty(value = "Data from the client application generally used to handle a signature transaction identifier.")
    @JsonProperty("requestID")
    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    /**
     * The identifier associated to the private key and corresponding certificate.
     **/
    public CertificateInformationRetrievalRequest credentialID(String credentialID) {
        // Same fluent pattern: it assigns the field and returns this, so calls chain, as in new
        // CertificateInformationRetrievalRequest().credentialID(id).profile(p).
        this.credentialID = credentialID;
        return this;
    }

    @ApiModelProperty(value = "The identifier associated to the private key and corresponding certificate.")
    @JsonProperty("credentialID")
    public String getCredentialID() {
        return credentialID;
    }

    public void setCredentialID(String credentialID) {
        this.credentialID = credentialID;
    }

    /**
     * The preferred language of the SCS responses, specified according to RFC5646.
     **/
    public CertificateInformationRetrievalRequest lang(String lang) {
        // The value is not checked against RFC 5646 here.
        this.lang = lang;
        return this;
    }

    @ApiModelProperty(value = "The preferred language of the SCS responses, specified according to RFC5646.")
    @JsonProperty("lang")
    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public CertificateInformationRetrievalRequest certificates(CertificatesOptions certificates) {
        // Keeps the options object by reference, so later edits to it also change this request.
        this.certificates = certificates;
        return this;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("certificates")
    public CertificatesOptions getCertificates() {
        return certificates;
    }

    public void setCertificates(CertificatesOptions certificates) {
        this.certificates = certificates;
    }

    /**
     * Specifies if the information on the end entity certificate shall be returned as printable strings
     **/
    public CertificateInformationRetrievalRequest certInfo(Boolean certInfo) {
        this.certInfo = certInfo;
        return this;
    }

    @ApiModelProperty(value = "Specifies if the information on the end entity certificate shall be returned as printable strings")
    @JsonProperty("certInfo")
    public Boolean getCertInfo() {
        return certInfo;
    }

    public void setCertInfo(Boolean certInfo) {
        this.certInfo = certInfo;
    }

    /**
     * Specifies if the information on the authorization mechanisms supported by this credential shall be returned
     **/
    public CertificateInformationRetrievalRequest authInfo(Boolean authInfo) {
        // Like certInfo, a null value omits authInfo from the JSON instead of sending false.
        this.authInfo = authInfo;
        return this;
    }

    @ApiModelProperty(value = "Specifies if the information on the authorization mechanisms supported by this credential shall be returned")
    @JsonProperty("authInfo")
    public Boolean getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(Boolean authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * String that identifies the protocol being used by the client to communicate to SCS.
     **/
    public CertificateInformationRetrievalRequest profile(String profile) {
        this.profile = profile;
        return this;
    }

    /**
     * required=true only feeds the API documentation; this class still accepts null and, with
     * NON_NULL, then omits profile from the JSON.
     */
    @ApiModelProperty(required = true, value = "String that identifies the protocol being used by the client to communicate to SCS.")
    @JsonProperty("profile")
    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a subclass instance is never equal to this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CertificateInformationRetrievalRequest certificateInformationRetrievalRequest = (CertificateInformationRetrievalRequest) o;
        // Compares every field with Objects.equals, so two nulls count as equal, while a null
        // against a value does not.
        return Objects.equals(this.requestID, certificateInformationRetrievalRequest.requestID) &&
                Objects.equals(this.credentialID, certificateInformationRetrievalRequest.credentialID) &&
                Objects.equals(this.lang, certificateInformationRetrievalRequest.lang) &&
                Objects.equals(this.certificates, certificateInformationRetrievalRequest.certificates) &&
                Objects.equals(this.certInfo, certificateInformationRetrievalRequest.certInfo) &&
                Objects.equals(this.authInfo, certificateInformationRetrievalRequest.authInfo) &&
                Objects.equals(this.profile, certificateInformationRetrievalRequest.profile);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, so equal requests hash alike; changing a request
        // that is used as a map key changes its hash.
        return Objects.hash(requestID, credentialID, lang, certificates, certInfo, authInfo, profile);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CertificateInformationRetrievalRequest {\n");

        // Each field is written as four spaces and "name: value" on its own line, and null values
        // appear as the word null.
        sb.append("    requestID: ").append(toIndentedString(requestID)).append("\n");
        sb.append("    credentialID: ").append(toIndentedString(credentialID)).append("\n");
        sb.append("    lang: ").append(toIndentedString(lang)).append("\n");
        sb.append("    certificates: ").append(toIndentedString(certificates)).append("\n");
        sb.append("    certInfo: ").append(toIndentedString(certInfo)).append("\n");
        sb.append("    authInfo: ").append(toIndentedString(authInfo)).append("\n");
        sb.append("    profile: ").append(toIndentedString(profile)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // Line breaks inside nested values, such as the certificates options, get four spaces
        // after them so those values stay indented under their field.
        return o.toString().replace("\n", "\n    ");
    }

}
