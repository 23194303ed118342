/*
 * Reports the check of one time stamp: the time it asserts, when it was validated, its signature
 * status, its certificate path, whether it is qualified, and warnings. Warnings can be appended
 * one at a time, starting from an empty list.
 */
package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.ThreeStateEnum;

import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * qualified is written before certificatePathInfo even though it is declared last.
 */
@XmlType(propOrder = { "timestampTime", "timestampValidationTime", "signatureStatus", "qualified", "certificatePathInfo", "warnings" })
public class TimeStampStatusV4 {
    // These are two separate times: the one the time stamp itself carries and the one at which it
    // was checked.
    private Date                    timestampTime;
    private Date                    timestampValidationTime;
    private SignatureValidationStatus signatureStatus;
    private CertificatePathInfoV4 certificatePathInfo;
    // Starts empty so addWarning needs no setup. setWarnings swaps in the caller's list, and later
    // addWarning calls then change that list.
    private List<String> warnings = new LinkedList<String>();
    // Reports UNKNOWN rather than null until it is set.
    private ThreeStateEnum qualified = ThreeStateEnum.UNKNOWN;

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

    public CertificatePathInfoV4 getCertificatePathInfo() {
        return certificatePathInfo;
    }

    public void setCertificatePathInfo(CertificatePathInfoV4 certificatePathInfo) {
        this.certificatePathInfo = certificatePathInfo;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(List<String> warnings) {
        this.warnings = warnings;
    }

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
