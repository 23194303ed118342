/*
 * JSON model of a signing certificate: its status, the encoded chain, validity dates, issuer and
 * subject names, serial number and type. Each field has a getter carrying @JsonProperty, a plain
 * setter, and a fluent method of the same name that sets the field and returns this, so values can
 * be chained. With NON_NULL inclusion, fields left null are omitted when Jackson writes the
 * object. equals, hashCode and toString cover all eight fields.
 */
package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Contains information about the signature certificate
 */
@ApiModel(description = "Contains information about the signature certificate")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Cert {


    private SigningCertificateStatus status;
    /**
     * Starts as an empty list, so unless it is set to null it is always written, as [] when
     * nothing was added.
     */
    private List<String> certificates = new ArrayList<>();
    /**
     * Held as java.util.Date, so the written form depends on how the ObjectMapper is set up to
     * format dates.
     */
    private Date validFrom;
    private Date validTo;
    /**
     * The names and the serial number are plain strings, and nothing here checks their format.
     */
    private String issuerDN;
    private String serialNumber;
    private String subjectDN;
    private CertType certType;


    public Cert status(SigningCertificateStatus status) {
        this.status = status;
        return this;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("status")
    public SigningCertificateStatus getStatus() {
        return status;
    }

    public void setStatus(SigningCertificateStatus status) {
        this.status = status;
    }

    /**
     * Contains one or more Base64-encoded X.509v3 certificates from the certificate chain
     **/
    public Cert certificates(List<String> certificates) {
        // Stores the caller's list itself, so later changes to that list show through this object
        // and affect equals and hashCode.
        this.certificates = certificates;
        return this;
    }

    @ApiModelProperty(value = "Contains one or more Base64-encoded X.509v3 certificates from the certificate chain")
    @JsonProperty("certificates")
    public List<String> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<String> certificates) {
        // Setting null here removes the field from the JSON output, whereas an empty list still
        // writes [].
        this.certificates = certificates;
    }

    /**
     * The validity start date from the X.509v3 certificate in printable string format
     **/
    public Cert validFrom(Date validFrom) {
        this.validFrom = validFrom;
        return this;
    }

    @ApiModelProperty(value = "The validity start date from the X.509v3 certificate in printable string format")
    @JsonProperty("validFrom")
    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    /**
     * The validity end date from the X.509v3 certificate in printable string format
     **/
    public Cert validTo(Date validTo) {
        this.validTo = validTo;
        return this;
    }

    @ApiModelProperty(value = "The validity end date from the X.509v3 certificate in printable string format")
    @JsonProperty("validTo")
    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    /**
     * The Issuer Subject Distinguished Name from the X.509v3 end entity certificate in printable string format
     **/
    public Cert issuerDN(String issuerDN) {
        this.issuerDN = issuerDN;
        return this;
    }

    @ApiModelProperty(value = "The Issuer Subject Distinguished Name from the X.509v3 end entity certificate in printable string format")
    @JsonProperty("issuerDN")
    public String getIssuerDN() {
        return issuerDN;
    }

    public void setIssuerDN(String issuerDN) {
        this.issuerDN = issuerDN;
    }

    /**
     * The Serial Number from the X.509v3 certificate in hex encoded format
     **/
    public Cert serialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    @ApiModelProperty(value = "The Serial Number from the X.509v3 certificate in hex encoded format")
    @JsonProperty("serialNumber")
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * The Distinguished Name from the X.509v3 certificate in printable string format
     **/
    public Cert subjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
        return this;
    }

    @ApiModelProperty(value = "The Distinguished Name from the X.509v3 certificate in printable string format")
    @JsonProperty("subjectDN")
    public String getSubjectDN() {
        return subjectDN;
    }

    public void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }

    public Cert certType(CertType certType) {
        this.certType = certType;
        return this;
    }

    @ApiModelProperty(value = "")
    @JsonProperty("certType")
    public CertType getCertType() {
        return certType;
    }

    public void setCertType(CertType certType) {
        this.certType = certType;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals a Cert, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Cert cert = (Cert) o;
        // Dates compare by their millisecond instants and the certificate list element by element
        // in order, so the same chain in a different order is not equal.
        return Objects.equals(this.status, cert.status) &&
                Objects.equals(this.certificates, cert.certificates) &&
                Objects.equals(this.validFrom, cert.validFrom) &&
                Objects.equals(this.validTo, cert.validTo) &&
                Objects.equals(this.issuerDN, cert.issuerDN) &&
                Objects.equals(this.serialNumber, cert.serialNumber) &&
                Objects.equals(this.subjectDN, cert.subjectDN) &&
                Objects.equals(this.certType, cert.certType);
    }

    @Override
    public int hashCode() {
        // Uses the same eight fields as equals, so equal objects hash alike; changing a field
        // after the object is used as a set element or map key changes its hash.
        return Objects.hash(status, certificates, validFrom, validTo, issuerDN, serialNumber, subjectDN, certType);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The output has one "name: value" line per field, and nested values are indented by four
        // spaces.
        sb.append("class Cert {\n");

        sb.append("    status: ").append(toIndentedString(status)).append("\n");
        sb.append("    certificates: ").append(toIndentedString(certificates)).append("\n");
        sb.append("    validFrom: ").append(toIndentedString(validFrom)).append("\n");
        sb.append("    validTo: ").append(toIndentedString(validTo)).append("\n");
        sb.append("    issuerDN: ").append(toIndentedString(issuerDN)).append("\n");
        sb.append("    serialNumber: ").append(toIndentedString(serialNumber)).append("\n");
        sb.append("    subjectDN: ").append(toIndentedString(subjectDN)).append("\n");
        sb.append("    certType: ").append(toIndentedString(certType)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            // Null fields print as the word null rather than throwing.
            return "null";
        }
        // For example, a value that prints as two lines a and b comes back as a, a newline, four
        // spaces and then b, so continuation lines sit under the field.
        return o.toString().replace("\n", "\n    ");
    }

}
