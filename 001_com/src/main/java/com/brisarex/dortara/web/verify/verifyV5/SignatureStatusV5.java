/*
 * Carries the validation result of one signature as a JAXB-bound object: its format and profile
 * level, status, signed documents, times, attributes, policies, certificate path, timestamp
 * references, place, commitments and warnings. Apart from warnings, every field is a plain value
 * set and read through a matching getter and setter. Only the warnings list is created in the
 * constructor, so it is the one collection that can be appended to at once. The signing-profile
 * holder travels with the object in memory but is excluded from the XML output.
 */
package com.brisarex.dortara.web.verify.verifyV5;

import com.brisarex.dortara.app.utils.SigningProfileHolder;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.SignatureFormatEnumV5;
import com.brisarex.dortara.web.common.SignaturePlaceInfo;
import com.brisarex.dortara.web.verify.BasicSignatureInfoV4;
import com.brisarex.dortara.web.verify.EidasSignatureTypeEnum;
import com.brisarex.dortara.web.verify.SignatureAttributeInfo;
import com.brisarex.dortara.web.verify.SignaturePolicyInfoV4;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;

import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * JAXB writes the elements in this order, and each mapped property must be named here exactly
 * once. A new field with a getter and setter therefore needs its name added, or JAXB rejects the
 * class when the context is built. pdfSignatureParameters is absent because it is transient.
 */
@XmlType(propOrder = { "identifier", "signatureFilename", "signatureFormat", "baselineProfileLevel", "eidasSignatureType", "signatureStatus",
        "basicSignature", "dsid", "signedDocuments", "validationTime", "signingTime", "timeFromTS", "signedAttributes", "signerPolicy", "verifierPolicy",
        "certificatePathInfo", "signatureTimeStamps", "archiveTimeStamps", "contentTimeStamps", "signaturePlace", "commitments", "description", "warnings" })
public class SignatureStatusV5 {

    private String identifier;
    private String signatureFilename;
    private SignatureFormatEnumV5 signatureFormat;
    private String baselineProfileLevel;
    private EidasSignatureTypeEnum eidasSignatureType;
    private SignatureValidationStatus signatureStatus;
    private BasicSignatureInfoV4 basicSignature;
    private String dsid;
    private List<String> signedDocuments;
    private Date validationTime;
    private Date signingTime;
    // Defaults to false until setTimeFromTS is called, so an unset object reports a signing time
    // that did not come from a timestamp.
    private boolean timeFromTS;
    private List<SignatureAttributeInfo> signedAttributes;
    private SignaturePolicyInfoV4 signerPolicy;
    private SignaturePolicyInfoV4 verifierPolicy;
    private CertificatePathInfoV5 certificatePathInfo;
    // This list and the two below start null, unlike warnings, and stay null until their setters
    // run.
    private List<String> signatureTimeStamps;
    private List<String> archiveTimeStamps;
    private List<String> contentTimeStamps;
    private SignaturePlaceInfo signaturePlace;
    private List<CommitmentEnum> commitments;
    private String description;

    // Marked transient on both the field and its getter, so it can be used during processing
    // without ever appearing in the XML.
    @XmlTransient
    private SigningProfileHolder pdfSignatureParameters;

    private List<String> warnings;

    // Only warnings is created here, so addWarning and addWarnings work without a prior
    // setWarnings call; the other lists stay null.
    public SignatureStatusV5() {
        this.warnings = new LinkedList<>();
    }

    public String getSignatureFilename() {
        return signatureFilename;
    }

    public void setSignatureFilename(String signatureFilename) {
        this.signatureFilename = signatureFilename;
    }

    // Returns the live list, so changes made by the caller show up in this object and in its XML.
    public List<String> getWarnings() {
        return warnings;
    }

    // Throws NullPointerException if setWarnings(null) was called earlier, and
    // UnsupportedOperationException if an unmodifiable list was set.
    public void addWarning(String warning) {
        this.warnings.add(warning);
    }

    // Appends in the given order and keeps duplicates: ["a"] plus ["b", "a"] gives ["a", "b",
    // "a"]. A null argument throws NullPointerException.
    public void addWarnings(List<String> w) {
        for (String warning : w) {
            this.warnings.add(warning);
        }
    }

    // Replaces the list outright instead of merging, and later adds go into the caller's list.
    public void setWarnings(List<String> warnings) {
        this.warnings = warnings;
    }

    public List<CommitmentEnum> getCommitments() {
        return commitments;
    }

    public void setCommitments(List<CommitmentEnum> commitments) {
        this.commitments = commitments;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<SignatureAttributeInfo> getSignedAttributes() {
        return signedAttributes;
    }

    public void setSignedAttributes(List<SignatureAttributeInfo> signedAttributes) {
        this.signedAttributes = signedAttributes;
    }

    public List<String> getSignedDocuments() {
        return signedDocuments;
    }

    public void setSignedDocuments(List<String> signedDocuments) {
        this.signedDocuments = signedDocuments;
    }

    public boolean isTimeFromTS() {
        return timeFromTS;
    }

    public void setTimeFromTS(boolean timeFromTS) {
        this.timeFromTS = timeFromTS;
    }

    public SignatureFormatEnumV5 getSignatureFormat() {
        return signatureFormat;
    }

    public void setSignatureFormat(SignatureFormatEnumV5 signatureFormat) {
        this.signatureFormat = signatureFormat;
    }

    public String getBaselineProfileLevel() {
        return baselineProfileLevel;
    }

    public void setBaselineProfileLevel(String baselineProfileLevel) {
        this.baselineProfileLevel = baselineProfileLevel;
    }

    public BasicSignatureInfoV4 getBasicSignature() {
        return basicSignature;
    }

    public void setBasicSignature(BasicSignatureInfoV4 basicSignature) {
        this.basicSignature = basicSignature;
    }

    public String getDsid() {
        return dsid;
    }

    public void setDsid(String dsid) {
        this.dsid = dsid;
    }

    public Date getValidationTime() {
        return validationTime;
    }

    public void setValidationTime(Date validationTime) {
        this.validationTime = validationTime;
    }

    public Date getSigningTime() {
        return signingTime;
    }

    public void setSigningTime(Date signingTime) {
        this.signingTime = signingTime;
    }

    public SignaturePolicyInfoV4 getSignerPolicy() {
        return signerPolicy;
    }

    public void setSignerPolicy(SignaturePolicyInfoV4 signerPolicy) {
        this.signerPolicy = signerPolicy;
    }

    public SignaturePolicyInfoV4 getVerifierPolicy() {
        return verifierPolicy;
    }

    public void setVerifierPolicy(SignaturePolicyInfoV4 verifierPolicy) {
        this.verifierPolicy = verifierPolicy;
    }

    public CertificatePathInfoV5 getCertificatePathInfo() {
        return certificatePathInfo;
    }

    public void setCertificatePathInfo(CertificatePathInfoV5 certificatePathInfo) {
        this.certificatePathInfo = certificatePathInfo;
    }

    public List<String> getSignatureTimeStamps() {
        return signatureTimeStamps;
    }

    public void setSignatureTimeStamps(List<String> signatureTimeStamps) {
        this.signatureTimeStamps = signatureTimeStamps;
    }

    public List<String> getArchiveTimeStamps() {
        return archiveTimeStamps;
    }

    public void setArchiveTimeStamps(List<String> archiveTimeStamps) {
        this.archiveTimeStamps = archiveTimeStamps;
    }

    public List<String> getContentTimeStamps() {
        return contentTimeStamps;
    }

    public void setContentTimeStamps(List<String> contentTimeStamps) {
        this.contentTimeStamps = contentTimeStamps;
    }

    public SignaturePlaceInfo getSignaturePlace() {
        return signaturePlace;
    }

    public void setSignaturePlace(SignaturePlaceInfo signaturePlace) {
        this.signaturePlace = signaturePlace;
    }

    public SignatureValidationStatus getSignatureStatus() {
        return signatureStatus;
    }

    public void setSignatureStatus(SignatureValidationStatus signatureStatus) {
        this.signatureStatus = signatureStatus;
    }

    public EidasSignatureTypeEnum getEidasSignatureType() {
        return eidasSignatureType;
    }

    public void setEidasSignatureType(EidasSignatureTypeEnum eidasSignatureType) {
        this.eidasSignatureType = eidasSignatureType;
    }

    // The annotation is repeated on the getter so that JAXB does not pick up the property through
    // its accessor.
    @XmlTransient
    public SigningProfileHolder getPdfSignatureParameters() {
        return pdfSignatureParameters;
    }

    public void setPdfSignatureParameters(SigningProfileHolder pdfSignatureParameters) {
        this.pdfSignatureParameters = pdfSignatureParameters;
    }
}
