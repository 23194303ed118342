/*
 * Enum whose JSON form is its lower-case string value: toString is the JsonValue used when
 * writing, and fromValue is the JsonCreator used when reading.
 */
package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Which certificates a certificate information request returns.
 */
public enum CertificatesOptions {
    NONE("none"),
    SINGLE("single"),
    CHAIN("chain");

    private final String value;

    CertificatesOptions(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches case-sensitively, so "Chain" or null throws UnsupportedOperationException instead of
     * returning null.
     */
    @JsonCreator
    public static CertificatesOptions fromValue(String v) {
        for (CertificatesOptions b : CertificatesOptions.values()) {
            if (b.value().equals(v)) {
                return b;
            }
        }
        throw new UnsupportedOperationException("Not supported value for enum: CertificatesOptions: " + v);
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }
}
