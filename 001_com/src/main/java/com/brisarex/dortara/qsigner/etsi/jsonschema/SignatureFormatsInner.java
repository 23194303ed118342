/*
 * Describes one supported signature format as three optional text values, used as the element type
 * of a list in a service information reply. Jackson maps it through the annotated getters, whose
 * JSON keys use snake_case while the Java names use camelCase. The equals, hashCode and toString
 * methods cover all three values.
 */
package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * JSONObject specifying the signature formats supported by the SCS.
 */
@ApiModel(description = "JSONObject specifying the signature formats supported by the SCS")

@JsonInclude(JsonInclude.Include.NON_NULL)
public class SignatureFormatsInner {

    /**
     * All three fields start as null, and NON_NULL leaves each one out of the JSON until it is
     * set.
     */
    private String signatureFormat;

    private String conformanceLevel;

    private String signedEnvelopeProperty;

    /**
     * Returns this, so the three values can be set in one chained expression.
     */
    public SignatureFormatsInner signatureFormat(String signatureFormat) {

        this.signatureFormat = signatureFormat;
        return this;
    }

    /**
     * The required signature format.
     *
     * @return signatureFormat
     **/
    @ApiModelProperty(value = "The required signature format.")


    @JsonProperty("signature_format")
    public String getSignatureFormat() {
        // The @JsonProperty gives the JSON key signature_format, so renaming the Java property
        // does not change the JSON key, but editing this string does.
        return signatureFormat;
    }

    public void setSignatureFormat(String signatureFormat) {
        this.signatureFormat = signatureFormat;
    }

    public SignatureFormatsInner conformanceLevel(String conformanceLevel) {

        this.conformanceLevel = conformanceLevel;
        return this;
    }

    /**
     * Baseline profiles conformance level.
     *
     * @return conformanceLevel
     **/
    @ApiModelProperty(value = "Baseline profiles conformarce level.")


    @JsonProperty("conformance_level")
    public String getConformanceLevel() {
        // The JSON key here is conformance_level, in the same snake_case form as the other two
        // keys.
        return conformanceLevel;
    }

    public void setConformanceLevel(String conformanceLevel) {
        this.conformanceLevel = conformanceLevel;
    }

    public SignatureFormatsInner signedEnvelopeProperty(String signedEnvelopeProperty) {

        this.signedEnvelopeProperty = signedEnvelopeProperty;
        return this;
    }

    /**
     * Signature further property
     *
     * @return signedEnvelopeProperty
     **/
    @ApiModelProperty(value = "Signature further property")


    @JsonProperty("signed_envelope_property")
    public String getSignedEnvelopeProperty() {
        return signedEnvelopeProperty;
    }

    public void setSignedEnvelopeProperty(String signedEnvelopeProperty) {
        this.signedEnvelopeProperty = signedEnvelopeProperty;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison keeps subclass instances from ever equalling this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SignatureFormatsInner signatureFormatsInner = (SignatureFormatsInner) o;
        // Null-safe comparison of all three values: two null formats count as equal, but a null
        // format and an empty string do not.
        return Objects.equals(this.signatureFormat, signatureFormatsInner.signatureFormat) &&
                Objects.equals(this.conformanceLevel, signatureFormatsInner.conformanceLevel) &&
                Objects.equals(this.signedEnvelopeProperty, signatureFormatsInner.signedEnvelopeProperty);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal elements land in the same
        // hash bucket inside sets and maps.
        return Objects.hash(signatureFormat, conformanceLevel, signedEnvelopeProperty);
    }

    @Override
    public String toString() {
        // Prints a multi-line block that ServiceInformationResponse indents further when it prints
        // its list of formats.
        StringBuilder sb = new StringBuilder();
        sb.append("class SignatureFormatsInner {\n");

        sb.append("    signatureFormat: ").append(toIndentedString(signatureFormat)).append("\n");
        sb.append("    conformanceLevel: ").append(toIndentedString(conformanceLevel)).append("\n");
        sb.append("    signedEnvelopeProperty: ").append(toIndentedString(signedEnvelopeProperty)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // A plain String has no newline, so it is returned unchanged; only multi-line text has its
        // following lines shifted four spaces right.
        return o.toString().replace("\n", "\n    ");
    }
}
