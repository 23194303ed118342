package com.brisarex.dortara.app.settings.generated;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignProfileXsdModel", propOrder = {
    "id",
    "name",
    "includeTimeStamp",
    "timeServer",
    "useThisPolicy",
    "signPolicyId",
    "defaultSignFormat",
    "pdfSignFormat"
})
public class SignProfileXsdModel {

    // The id is a String here, unlike the int ids of the certificate and device models.
    @XmlElement(required = true)
    protected String id;
    @XmlElement(required = true)
    protected String name;
    // The boolean flags and int fields are primitives, so a missing element reads as false or 0.
    protected boolean includeTimeStamp;
    // Marked required even when includeTimeStamp is false, and nothing here ties the two fields
    // together.
    @XmlElement(required = true)
    protected String timeServer;
    protected boolean useThisPolicy;
    protected int signPolicyId;
    protected int defaultSignFormat;
    protected int pdfSignFormat;

    public SignProfileXsdModel() {
    }

    // Takes all eight values in element order and stores them unchecked.
    public SignProfileXsdModel(
        final String id,
        final String name,
        final boolean includeTimeStamp,
        final String timeServer,
        final boolean useThisPolicy,
        final int signPolicyId,
        final int defaultSignFormat,
        final int pdfSignFormat) {
        this.id = id;
        this.name = name;
        this.includeTimeStamp = includeTimeStamp;
        this.timeServer = timeServer;
        this.useThisPolicy = useThisPolicy;
        this.signPolicyId = signPolicyId;
        this.defaultSignFormat = defaultSignFormat;
        this.pdfSignFormat = pdfSignFormat;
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

    public boolean isIncludeTimeStamp() {
        return includeTimeStamp;
    }

    public void setIncludeTimeStamp(final boolean value) {
        this.includeTimeStamp = value;
    }

    public String getTimeServer() {
        return timeServer;
    }

    public void setTimeServer(final String value) {
        this.timeServer = value;
    }

    public boolean isUseThisPolicy() {
        return useThisPolicy;
    }

    public void setUseThisPolicy(final boolean value) {
        this.useThisPolicy = value;
    }

    public int getSignPolicyId() {
        return signPolicyId;
    }

    public void setSignPolicyId(final int value) {
        this.signPolicyId = value;
    }

    public int getDefaultSignFormat() {
        return defaultSignFormat;
    }

    public void setDefaultSignFormat(final int value) {
        this.defaultSignFormat = value;
    }

    public int getPdfSignFormat() {
        return pdfSignFormat;
    }

    public void setPdfSignFormat(final int value) {
        this.pdfSignFormat = value;
    }

}
