/*
 * Models a service information reply: five single text values and eight lists naming the versions,
 * languages, policies, operation modes, authentication types, signature formats and methods that a
 * signing service supports. Jackson maps it to and from JSON through the annotated getters, and
 * Swagger reads the same annotations to describe the model. Every field has a chaining method that
 * returns this, a getter and a void setter, and all three share the one field. Each list starts
 * out empty, so it is written as [] until something is added, whereas the text fields stay out of
 * the JSON until they are set. The equals, hashCode and toString methods cover all thirteen
 * fields.
 */
package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Profile for service information response.
 */
@ApiModel(description = "Profile for service information response")

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ServiceInformationResponse {

    /**
     * The five String fields start as null, so under NON_NULL none of them appears in the JSON
     * until a value is set.
     */
    private String description;

    private String name;

    private String logo;

    private String region;

    private String protocol;

    /**
     * Each list starts as an empty ArrayList rather than null, so its getter can be added to right
     * away and the field is written as an empty array; only passing null to its setter or chaining
     * method makes it drop out of the JSON.
     */
    private List<String> versions = new ArrayList<>();

    private List<String> lang = new ArrayList<>();

    private List<String> signaturePolicies = new ArrayList<>();

    private List<String> servicePolicies = new ArrayList<>();

    private List<String> operationModes = new ArrayList<>();

    private List<String> authType = new ArrayList<>();

    private List<@Valid SignatureFormatsInner> signatureFormats = new ArrayList<>();

    private List<String> methods = new ArrayList<>();

    /**
     * Assigns the value and returns this, so a reply can be built in one chained expression, for
     * example new ServiceInformationResponse().name("svc").region("IT").
     */
    public ServiceInformationResponse description(String description) {

        this.description = description;
        return this;
    }

    /**
     * Get description
     *
     * @return description
     **/
    @ApiModelProperty(value = "")

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ServiceInformationResponse name(String name) {

        this.name = name;
        return this;
    }

    /**
     * The name of the service.
     *
     * @return name
     **/
    @ApiModelProperty(value = "The name of the service.")

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ServiceInformationResponse logo(String logo) {

        this.logo = logo;
        return this;
    }

    /**
     * The URI of the image file containing the logo of the Service.
     *
     * @return logo
     **/
    @ApiModelProperty(value = "The URI of the image file containing the logo of the Service.")

    @JsonProperty("logo")
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public ServiceInformationResponse region(String region) {

        this.region = region;
        return this;
    }

    /**
     * The ISO 3166-1 alpha-2 code where the service is operating.
     *
     * @return region
     **/
    @ApiModelProperty(value = "The ISO 3166-1 alpha-2 code where the service is operating.")

    @JsonProperty("region")
    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public ServiceInformationResponse protocol(String protocol) {

        this.protocol = protocol;
        return this;
    }

    /**
     * The name of the protocol supported by the SCS.
     *
     * @return protocol
     **/
    @ApiModelProperty(value = "The name of the protocol supported by the SCS.")

    @JsonProperty("protocol")
    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes the caller makes to
     * that list show up here; if an immutable list is passed in, a later getVersions().add(...)
     * throws UnsupportedOperationException.
     */
    public ServiceInformationResponse versions(List<String> versions) {

        this.versions = versions;
        return this;
    }

    /**
     * The versions of the protocol specifications supported by the SCS.
     *
     * @return versions
     **/
    @ApiModelProperty(value = "The versions of the protocol specifications supported by the SCS")

    @JsonProperty("versions")
    public List<String> getVersions() {
        // Returns the live list, so getVersions().add("2") changes this object itself, including
        // its equals and hashCode results.
        return versions;
    }

    public void setVersions(List<String> versions) {
        this.versions = versions;
    }

    public ServiceInformationResponse lang(List<String> lang) {

        this.lang = lang;
        return this;
    }

    /**
     * List of the supported languages in the service responses, specified according to RFC5646.
     *
     * @return lang
     **/
    @ApiModelProperty(value = "List of the supported languages in the service responses, specified according to RFC5646")

    @JsonProperty("lang")
    public List<String> getLang() {
        return lang;
    }

    /**
     * Like the other list setters, this keeps the given reference, so sharing one list between two
     * replies makes both of them change together.
     */
    public void setLang(List<String> lang) {
        this.lang = lang;
    }

    public ServiceInformationResponse signaturePolicies(List<String> signaturePolicies) {

        this.signaturePolicies = signaturePolicies;
        return this;
    }

    /**
     * List of the supported signature policies names.
     *
     * @return signaturePolicies
     **/
    @ApiModelProperty(value = "List of the supported signature policies names.")

    @JsonProperty("signaturePolicies")
    public List<String> getSignaturePolicies() {
        return signaturePolicies;
    }

    public void setSignaturePolicies(List<String> signaturePolicies) {
        this.signaturePolicies = signaturePolicies;
    }

    public ServiceInformationResponse servicePolicies(List<String> servicePolicies) {

        this.servicePolicies = servicePolicies;
        return this;
    }

    /**
     * List of the supported service policies names.
     *
     * @return servicePolicies
     **/
    @ApiModelProperty(value = "List of the supported service policies names.")

    @JsonProperty("servicePolicies")
    public List<String> getServicePolicies() {
        return servicePolicies;
    }

    public void setServicePolicies(List<String> servicePolicies) {
        this.servicePolicies = servicePolicies;
    }

    public ServiceInformationResponse operationModes(List<String> operationModes) {

        this.operationModes = operationModes;
        return this;
    }

    /**
     * List of the supported operation modes.
     *
     * @return operationModes
     **/
    @ApiModelProperty(value = "List of the supported operation modes.")

    @JsonProperty("operationModes")
    public List<String> getOperationModes() {
        return operationModes;
    }

    public void setOperationModes(List<String> operationModes) {
        this.operationModes = operationModes;
    }

    public ServiceInformationResponse authType(List<String> authType) {

        this.authType = authType;
        return this;
    }

    /**
     * List of the authentication mechanisms supported by the service for API methods access.
     *
     * @return authType
     **/
    @ApiModelProperty(value = "List of the authentication mechanisms supported by the service for API methods access. ")

    @JsonProperty("authType")
    public List<String> getAuthType() {
        return authType;
    }

    public void setAuthType(List<String> authType) {
        this.authType = authType;
    }

    public ServiceInformationResponse signatureFormats(List<@Valid SignatureFormatsInner> signatureFormats) {

        this.signatureFormats = signatureFormats;
        return this;
    }

    /**
     * List of JSONObjects specifying the signature formats supported by the SCS.
     *
     * @return signatureFormats
     **/
    @ApiModelProperty(value = "List of JSONObjects specifying the signature formats supported by the SCS.")

    @JsonProperty("signatureFormats")
    public List<@Valid SignatureFormatsInner> getSignatureFormats() {
        return signatureFormats;
    }

    public void setSignatureFormats(List<@Valid SignatureFormatsInner> signatureFormats) {
        this.signatureFormats = signatureFormats;
    }

    public ServiceInformationResponse methods(List<String> methods) {

        this.methods = methods;
        return this;
    }

    /**
     * List of the supported API methods names.
     *
     * @return methods
     **/
    @ApiModelProperty(value = "List of the supported API methods names.")

    @JsonProperty("methods")
    public List<String> getMethods() {
        return methods;
    }

    public void setMethods(List<String> methods) {
        this.methods = methods;
    }


    /**
     * Equal only to itself, or to an object of exactly this class whose thirteen fields all match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass check means a subclass instance never compares equal, even when its fields
        // are the same.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ServiceInformationResponse serviceInformationResponse = (ServiceInformationResponse) o;
        // Lists compare through List.equals, element by element and in order, so ["en","it"] does
        // not equal ["it","en"], and an empty list does not equal a null one.
        return Objects.equals(this.description, serviceInformationResponse.description) &&
                Objects.equals(this.name, serviceInformationResponse.name) &&
                Objects.equals(this.logo, serviceInformationResponse.logo) &&
                Objects.equals(this.region, serviceInformationResponse.region) &&
                Objects.equals(this.protocol, serviceInformationResponse.protocol) &&
                Objects.equals(this.versions, serviceInformationResponse.versions) &&
                Objects.equals(this.lang, serviceInformationResponse.lang) &&
                Objects.equals(this.signaturePolicies, serviceInformationResponse.signaturePolicies) &&
                Objects.equals(this.servicePolicies, serviceInformationResponse.servicePolicies) &&
                Objects.equals(this.operationModes, serviceInformationResponse.operationModes) &&
                Objects.equals(this.authType, serviceInformationResponse.authType) &&
                Objects.equals(this.signatureFormats, serviceInformationResponse.signatureFormats) &&
                Objects.equals(this.methods, serviceInformationResponse.methods);
    }

    @Override
    public int hashCode() {
        // Covers the same thirteen fields as equals; because the lists can be changed through
        // their getters, adding an element after the object has been put in a HashSet changes its
        // hash, and the set can then no longer find it.
        return Objects.hash(description, name, logo, region, protocol, versions, lang, signaturePolicies, servicePolicies, operationModes, authType, signatureFormats, methods);
    }

    @Override
    public String toString() {
        // Writes a block with one line per field, and each list appears in its own toString form,
        // such as "    lang: [en, it]".
        StringBuilder sb = new StringBuilder();
        sb.append("class ServiceInformationResponse {\n");

        sb.append("    description: ").append(toIndentedString(description)).append("\n");
        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    logo: ").append(toIndentedString(logo)).append("\n");
        sb.append("    region: ").append(toIndentedString(region)).append("\n");
        sb.append("    protocol: ").append(toIndentedString(protocol)).append("\n");
        sb.append("    versions: ").append(toIndentedString(versions)).append("\n");
        sb.append("    lang: ").append(toIndentedString(lang)).append("\n");
        sb.append("    signaturePolicies: ").append(toIndentedString(signaturePolicies)).append("\n");
        sb.append("    servicePolicies: ").append(toIndentedString(servicePolicies)).append("\n");
        sb.append("    operationModes: ").append(toIndentedString(operationModes)).append("\n");
        sb.append("    authType: ").append(toIndentedString(authType)).append("\n");
        // Each SignatureFormatsInner prints over several lines, so toIndentedString pushes its
        // inner lines four spaces further right and nests them under "signatureFormats:".
        sb.append("    signatureFormats: ").append(toIndentedString(signatureFormats)).append("\n");
        sb.append("    methods: ").append(toIndentedString(methods)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the word null, so a list that was set to null is still listed.
        if (o == null) {
            return "null";
        }
        // For example, "[class SignatureFormatsInner {\n    signatureFormat: X\n...}]" becomes the
        // same text with eight spaces before signatureFormat, one indent level deeper than the
        // outer field names.
        return o.toString().replace("\n", "\n    ");
    }
}
