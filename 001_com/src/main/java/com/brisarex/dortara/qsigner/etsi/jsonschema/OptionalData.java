/*
 * Holds six optional yes/no flags that say which extra pieces of data a caller wants back, and
 * carries them to and from JSON through Jackson. Each flag has a chaining method that returns
 * this, a getter that Jackson and Swagger read through their annotations, and a void setter, and
 * all three touch the same single field. Because of the NON_NULL rule, a flag left null is left
 * out of the JSON, while true and false are written. The equals, hashCode and toString methods all
 * work over the same six flags, so two objects that compare equal also hash alike.
 */
package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * List of element names identifying the data that are requested to be returned. The possible element names are: returnSigningCertificateInfo, returnServicePolicyInfo,
 * returnSignatureCreationPolicyInfo, returnCredentialAuthorizationModeInfo, returnSoleControlAssuranceLevelInfo, returnSupportMultiSignatureInfo.
 */
@ApiModel(description = "List of element names identifying the data that are requested to be returned. ")

@JsonInclude(JsonInclude.Include.NON_NULL)
public class OptionalData {

    /**
     * Boxed Boolean rather than boolean, so each flag has three states: null (never set, and
     * dropped from the JSON by NON_NULL), true, and false (written out as an explicit false).
     */
    private Boolean returnSigningCertificateInfo;

    private Boolean returnSupportMultiSignatureInfo;

    private Boolean returnServicePolicyInfo;

    private Boolean returnSignatureCreationPolicyInfo;

    private Boolean returnCredentialAuthorizationModeInfo;

    private Boolean returnSoleControlAssuranceLevelInfo;

    /**
     * Stores the value and returns this, so calls can be chained; for example new
     * OptionalData().returnSigningCertificateInfo(true).returnServicePolicyInfo(false) sets two
     * flags and leaves the other four null.
     */
    public OptionalData returnSigningCertificateInfo(Boolean returnSigningCertificateInfo) {

        this.returnSigningCertificateInfo = returnSigningCertificateInfo;
        return this;
    }

    /**
     * to obtain various information concerning the signing certificate/chain/key used by the SCS.
     *
     * @return returnSigningCertificateInfo
     **/
    @ApiModelProperty(value = "to obtain various information concerning the signing certificate/chain/key used by the SCS")

    @JsonProperty("returnSigningCertificateInfo")
    public Boolean getReturnSigningCertificateInfo() {
        // Returns the stored wrapper as it is, so a flag that was never set comes back as null,
        // and unboxing it straight into a boolean throws NullPointerException.
        return returnSigningCertificateInfo;
    }

    /**
     * Same assignment as the chaining method, but void, which matches the JavaBean setter shape
     * that bean tools expect.
     */
    public void setReturnSigningCertificateInfo(Boolean returnSigningCertificateInfo) {
        this.returnSigningCertificateInfo = returnSigningCertificateInfo;
    }

    public OptionalData returnSupportMultiSignatureInfo(Boolean returnSupportMultiSignatureInfo) {

        this.returnSupportMultiSignatureInfo = returnSupportMultiSignatureInfo;
        return this;
    }

    /**
     * to obtain the information concerning the support from the signing key of multiple signatures creation with a single authorization request.
     *
     * @return returnSupportMultiSignatureInfo
     **/
    @ApiModelProperty(value = "to obtain the information concerning the support from the signing key of multiple signatures creation with a single authorization request")

    @JsonProperty("returnSupportMultiSignatureInfo")
    public Boolean getReturnSupportMultiSignatureInfo() {
        return returnSupportMultiSignatureInfo;
    }

    public void setReturnSupportMultiSignatureInfo(Boolean returnSupportMultiSignatureInfo) {
        this.returnSupportMultiSignatureInfo = returnSupportMultiSignatureInfo;
    }

    public OptionalData returnServicePolicyInfo(Boolean returnServicePolicyInfo) {

        this.returnServicePolicyInfo = returnServicePolicyInfo;
        return this;
    }

    /**
     * to obtain the name of the service policy used by the server to perform the requested operation.
     *
     * @return returnServicePolicyInfo
     **/
    @ApiModelProperty(value = "to obtain the name of the service policy used by the server to perform the requested operation")

    @JsonProperty("returnServicePolicyInfo")
    public Boolean getReturnServicePolicyInfo() {
        return returnServicePolicyInfo;
    }

    public void setReturnServicePolicyInfo(Boolean returnServicePolicyInfo) {
        this.returnServicePolicyInfo = returnServicePolicyInfo;
    }

    public OptionalData returnSignatureCreationPolicyInfo(Boolean returnSignatureCreationPolicyInfo) {

        this.returnSignatureCreationPolicyInfo = returnSignatureCreationPolicyInfo;
        return this;
    }

    /**
     * to obtain the name of the signature creation policy used by the server to perform the requested signature creation operation.
     *
     * @return returnSignatureCreationPolicyInfo
     **/
    @ApiModelProperty(value = "to obtain the name of the signature creation policy used by the server to perform the requested signature creation operation")

    @JsonProperty("returnSignatureCreationPolicyInfo")
    public Boolean getReturnSignatureCreationPolicyInfo() {
        return returnSignatureCreationPolicyInfo;
    }

    public void setReturnSignatureCreationPolicyInfo(Boolean returnSignatureCreationPolicyInfo) {
        this.returnSignatureCreationPolicyInfo = returnSignatureCreationPolicyInfo;
    }

    public OptionalData returnCredentialAuthorizationModeInfo(Boolean returnCredentialAuthorizationModeInfo) {

        this.returnCredentialAuthorizationModeInfo = returnCredentialAuthorizationModeInfo;
        return this;
    }

    /**
     * to obtain the authorization mode required by the signing key identified in the certificate information retrieval request.
     *
     * @return returnCredentialAuthorizationModeInfo
     **/
    @ApiModelProperty(value = "to obtain the authorization mode required by the signing key identified in the certificate information retrieval request")

    @JsonProperty("returnCredentialAuthorizationModeInfo")
    public Boolean getReturnCredentialAuthorizationModeInfo() {
        return returnCredentialAuthorizationModeInfo;
    }

    public void setReturnCredentialAuthorizationModeInfo(Boolean returnCredentialAuthorizationModeInfo) {
        this.returnCredentialAuthorizationModeInfo = returnCredentialAuthorizationModeInfo;
    }

    public OptionalData returnSoleControlAssuranceLevelInfo(Boolean returnSoleControlAssuranceLevelInfo) {

        this.returnSoleControlAssuranceLevelInfo = returnSoleControlAssuranceLevelInfo;
        return this;
    }

    /**
     * to obtain the sole control assurance level required by the signing key identified in the certificate information retrieval request.
     *
     * @return returnSoleControlAssuranceLevelInfo
     **/
    @ApiModelProperty(value = "to obtain the sole control assurance level required by the signing key identified in the certificate information retrieval request")

    @JsonProperty("returnSoleControlAssuranceLevelInfo")
    public Boolean getReturnSoleControlAssuranceLevelInfo() {
        return returnSoleControlAssuranceLevelInfo;
    }

    public void setReturnSoleControlAssuranceLevelInfo(Boolean returnSoleControlAssuranceLevelInfo) {
        this.returnSoleControlAssuranceLevelInfo = returnSoleControlAssuranceLevelInfo;
    }


    /**
     * Two objects are equal when they are the same instance, or when they are of exactly the same
     * class and all six flags match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // OptionalData, even when every flag matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OptionalData optionalData = (OptionalData) o;
        // Objects.equals is null-safe: two null flags count as equal, but null and Boolean.FALSE
        // do not, so an unset flag and one set to false make the objects differ.
        return Objects.equals(this.returnSigningCertificateInfo, optionalData.returnSigningCertificateInfo) &&
                Objects.equals(this.returnSupportMultiSignatureInfo, optionalData.returnSupportMultiSignatureInfo) &&
                Objects.equals(this.returnServicePolicyInfo, optionalData.returnServicePolicyInfo) &&
                Objects.equals(this.returnSignatureCreationPolicyInfo, optionalData.returnSignatureCreationPolicyInfo) &&
                Objects.equals(this.returnCredentialAuthorizationModeInfo, optionalData.returnCredentialAuthorizationModeInfo) &&
                Objects.equals(this.returnSoleControlAssuranceLevelInfo, optionalData.returnSoleControlAssuranceLevelInfo);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, which keeps equal objects on the same
        // hash; a flag added to one method must be added to the other too.
        return Objects.hash(returnSigningCertificateInfo, returnSupportMultiSignatureInfo, returnServicePolicyInfo, returnSignatureCreationPolicyInfo, returnCredentialAuthorizationModeInfo,
                returnSoleControlAssuranceLevelInfo);
    }

    @Override
    public String toString() {
        // Writes one line per flag in field order; with only the signing-certificate flag set to
        // true, the output is "    returnSigningCertificateInfo: true" followed by five lines
        // ending in "null", all wrapped in "class OptionalData {" and "}".
        StringBuilder sb = new StringBuilder();
        sb.append("class OptionalData {\n");

        sb.append("    returnSigningCertificateInfo: ").append(toIndentedString(returnSigningCertificateInfo)).append("\n");
        sb.append("    returnSupportMultiSignatureInfo: ").append(toIndentedString(returnSupportMultiSignatureInfo)).append("\n");
        sb.append("    returnServicePolicyInfo: ").append(toIndentedString(returnServicePolicyInfo)).append("\n");
        sb.append("    returnSignatureCreationPolicyInfo: ").append(toIndentedString(returnSignatureCreationPolicyInfo)).append("\n");
        sb.append("    returnCredentialAuthorizationModeInfo: ").append(toIndentedString(returnCredentialAuthorizationModeInfo)).append("\n");
        sb.append("    returnSoleControlAssuranceLevelInfo: ").append(toIndentedString(returnSoleControlAssuranceLevelInfo)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the word null, so an unset flag is still listed and is not
        // skipped.
        if (o == null) {
            return "null";
        }
        // Puts four spaces after every embedded newline so that a multi-line value lines up under
        // its field name; a Boolean prints as true or false with no newline, so it passes through
        // unchanged.
        return o.toString().replace("\n", "\n    ");
    }
}
