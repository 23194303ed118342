/*
 * Gathers everything reported about one signature: its format and level, the overall status, the
 * basic signature check, signed document names, validation time, signed attributes, signer and
 * verifier policy results, certificate path, time stamps, place, commitments, description and
 * warnings. It is a JAXB bean whose only logic is appending warnings; every other member is a
 * plain getter or setter. Apart from warnings, each reference field starts as null and stays out
 * of the XML until it is set.
 */
package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.SignatureFormatEnum;
import com.brisarex.dortara.web.common.SignaturePlaceInfo;

import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * This list fixes the XML element order. Each mapped property must appear in it, so a new field
 * means adding its name here too; warnings is written last.
 */
@XmlType(propOrder = { "signatureFormat", "baselineProfileLevel", "eidasSignatureType", "signatureStatus", "basicSignature", "signatureId", "signedDocumentNames", "validationTime", "timeFromTS", "signedAttributes", "signerPolicy", "verifierPolicy",
                       "certificatePathInfo", "signatureTimeStamps", "signatureArchiveTimeStamps", "signaturePlace", "commitments", "description", "warnings" })
public class SignatureStatusV4 {
    private SignatureFormatEnum signatureFormat;
    private String baselineProfileLevel;
    private EidasSignatureTypeEnum eidasSignatureType;
    private SignatureValidationStatus signatureStatus;
    private BasicSignatureInfoV4 basicSignature;
    private List<String> signedDocumentNames;
    private Date validationTime;
    // This field is a primitive, so it defaults to false and is written even if never set. Its
    // property name, timeFromTS, comes from the is-prefixed getter.
    private boolean timeFromTS;
    // Holds SignatureAttributeInfo entries whose values are already converted to their text
    // encodings.
    private List<SignatureAttributeInfo> signedAttributes;
    // The signer and verifier policies share one type, and these two fields keep their results
    // apart.
    private SignaturePolicyInfoV4 signerPolicy;
    private SignaturePolicyInfoV4 verifierPolicy;
    private CertificatePathInfoV4 certificatePathInfo;
    // Signature time stamps and archive time stamps are kept in separate lists, and each entry
    // carries its own status, path and warnings.
    private List<TimeStampStatusV4> signatureTimeStamps;
    private List<TimeStampStatusV4> signatureArchiveTimeStamps;
    private SignaturePlaceInfo signaturePlace;
    private String signatureId;
    private List<CommitmentEnum> commitments;
    private String description;
    // Starts as an empty list so that addWarning and addWarnings work without a prior setter call.
    private List<String> warnings = new LinkedList<String>();

    public List<String> getWarnings() {
        return warnings;
    }

    // Appends to the current list. If setWarnings installed null or an unmodifiable list, this
    // call throws.
    public void addWarning(String warningText) {
        warnings.add(warningText);
    }

    // Copies each entry of the argument onto the end of this list in order and keeps duplicates. A
    // null argument makes the loop throw NullPointerException.
    public void addWarnings(List<String> warnings) {
        for(String warning:warnings) {
            this.warnings.add(warning);
        }
    }

    // Replaces the list outright instead of merging, so earlier warnings are dropped and later
    // additions go into the caller's list.
    public void setWarnings(List<String> warnings) {
        this.warnings = warnings;
    }

    public List<CommitmentEnum> getCommitments() {
        return commitments;
    }

    public void setCommitments(List<CommitmentEnum> commitments) {
        this.commitments = commitments;
    }

    public String getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(String signatureId) {
        this.signatureId = signatureId;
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

    public List<String> getSignedDocumentNames() {
        return signedDocumentNames;
    }

    public void setSignedDocumentNames(List<String> signedDocumentNames) {
        this.signedDocumentNames = signedDocumentNames;
    }

    public boolean isTimeFromTS() {
        return timeFromTS;
    }

    public void setTimeFromTS(boolean timeFromTS) {
        this.timeFromTS = timeFromTS;
    }

    public SignatureFormatEnum getSignatureFormat() {
        return signatureFormat;
    }

    public void setSignatureFormat(SignatureFormatEnum signatureFormat) {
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

    public Date getValidationTime() {
        return validationTime;
    }

    public void setValidationTime(Date validationTime) {
        this.validationTime = validationTime;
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

    public CertificatePathInfoV4 getCertificatePathInfo() {
        return certificatePathInfo;
    }

    public void setCertificatePathInfo(CertificatePathInfoV4 certificatePathInfo) {
        this.certificatePathInfo = certificatePathInfo;
    }

    public List<TimeStampStatusV4> getSignatureTimeStamps() {
        return signatureTimeStamps;
    }

    public void setSignatureTimeStamps(List<TimeStampStatusV4> signatureTimeStamps) {
        this.signatureTimeStamps = signatureTimeStamps;
    }

    public List<TimeStampStatusV4> getSignatureArchiveTimeStamps() {
        return signatureArchiveTimeStamps;
    }

    public void setSignatureArchiveTimeStamps(List<TimeStampStatusV4> signatureArchiveTimeStamps) {
        this.signatureArchiveTimeStamps = signatureArchiveTimeStamps;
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
}
