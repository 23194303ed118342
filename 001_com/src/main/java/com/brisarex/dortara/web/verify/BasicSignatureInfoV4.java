/*
 * Carries the result of checking one signature value: tri-state results for the digest and for the
 * signature, plus the algorithm names and the signature value as strings. It is a plain JAXB bean
 * with getters and setters and no logic of its own.
 */
package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.ThreeStateEnum;

import jakarta.xml.bind.annotation.XmlType;

/**
 * The XML output follows this list, not the field order, so digestAlgorithm is written before
 * encryptionAlgorithm. JAXB expects every mapped property to appear here, so a new property must
 * also be added to the list.
 */
@XmlType(propOrder = { "signatureValid", "digestValid", "digestAlgorithm", "encryptionAlgorithm", "signatureValue" })
public class BasicSignatureInfoV4 {
    private ThreeStateEnum signatureValid;
    private ThreeStateEnum digestValid;
    private String         encryptionAlgorithm;
    private String         digestAlgorithm;
    private String         signatureValue;

    public BasicSignatureInfoV4() {}

    // The first argument is the digest result and the second is the signature result, which
    // reverses the field order, so callers must pass them in that order.
    public BasicSignatureInfoV4(ThreeStateEnum digestValid, ThreeStateEnum signatureValid, String encryptionAlgorithm, String digestAlgorithm, String signatureValue) {
        this.signatureValid = signatureValid;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.digestAlgorithm = digestAlgorithm;
        this.signatureValue = signatureValue;
        this.digestValid = digestValid;
    }

    public ThreeStateEnum getSignatureValid() {
        return signatureValid;
    }

    public void setSignatureValid(ThreeStateEnum signatureValid) {
        this.signatureValid = signatureValid;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public void setEncryptionAlgorithm(String encryptionAlgorithm) {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public String getSignatureValue() {
        return signatureValue;
    }

    public void setSignatureValue(String signatureValue) {
        this.signatureValue = signatureValue;
    }

    public ThreeStateEnum getDigestValid() {
        return digestValid;
    }

    public void setDigestValid(ThreeStateEnum digestValid) {
        this.digestValid = digestValid;
    }
}
