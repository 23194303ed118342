/*
 * Carries the validation result of one timestamp for XML output: its token bytes, file name, time,
 * validation time, status, certificate path, the objects it covers, a qualified flag and warnings.
 * Values are set one at a time, the warnings list is ready at creation, and qualified starts at
 * UNKNOWN instead of null.
 */
package com.brisarex.dortara.web.verify.verifyV5;

import com.brisarex.dortara.web.common.ThreeStateEnum;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;

import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * XML elements appear in this order, which differs from the getter order, so timestampFilename
 * follows identifier even though its setter appears further down. Every mapped property must be
 * listed once.
 */
@XmlType(propOrder = { "identifier", "timestampFilename", "timestampValue", "dsid", "timestampTime", "timestampValidationTime", "signatureStatus", "qualified",
        "certificatePathInfo", "timestampedObjects", "warnings" })
public class TimeStampStatusV5 {

    private String identifier;
    private String timestampFilename;
    // JAXB writes a byte array as base64 text; the setter stores the caller's array, not a copy.
    private byte[] timestampValue;
    private String dsid;
    private Date timestampTime;
    private Date timestampValidationTime;
    private SignatureValidationStatus signatureStatus;
    private CertificatePathInfoV5 certificatePathInfo;
    private List<String> timestampedObjects;
    private List<String> warnings;
    // Starts at UNKNOWN so an object whose qualification was never set still reports a value;
    // calling setQualified(null) clears it.
    private ThreeStateEnum qualified = ThreeStateEnum.UNKNOWN;

    // Only warnings is created here, so addWarning works at once, while timestampedObjects stays
    // null until set.
    public TimeStampStatusV5() {
        this.warnings = new LinkedList<>();
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getTimestampFilename() {
        return timestampFilename;
    }

    public byte[] getTimestampValue() {
        return timestampValue;
    }

    public void setTimestampValue(byte[] timestampValue) {
        this.timestampValue = timestampValue;
    }

    public String getDsid() {
        return dsid;
    }

    public void setDsid(String dsid) {
        this.dsid = dsid;
    }

    public void setTimestampFilename(String timestampFilename) {
        this.timestampFilename = timestampFilename;
    }

    public Date getTimestampTime() {
        return timestampTime;
    }

    public void setTimestampTime(Date timestampTime) {
        this.timestampTime = timestampTime;
    }

    public Date getTimestampValidationTime() {
        return timestampValidationTime;
    }

    public void setTimestampValidationTime(Date timestampValidationTime) {
        this.timestampValidationTime = timestampValidationTime;
    }

    public SignatureValidationStatus getSignatureStatus() {
        return signatureStatus;
    }

    public void setSignatureStatus(SignatureValidationStatus signatureStatus) {
        this.signatureStatus = signatureStatus;
    }

    public CertificatePathInfoV5 getCertificatePathInfo() {
        return certificatePathInfo;
    }

    public void setCertificatePathInfo(CertificatePathInfoV5 certificatePathInfo) {
        this.certificatePathInfo = certificatePathInfo;
    }

    public List<String> getTimestampedObjects() {
        return timestampedObjects;
    }

    public void setTimestampedObjects(List<String> timestampedObjects) {
        this.timestampedObjects = timestampedObjects;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(List<String> warnings) {
        this.warnings = warnings;
    }

    // Throws NullPointerException if setWarnings(null) was called earlier.
    public void addWarning(String warning) {
        this.warnings.add(warning);
    }

    public ThreeStateEnum getQualified() {
        return qualified;
    }

    public void setQualified(ThreeStateEnum qualified) {
        this.qualified = qualified;
    }

}
