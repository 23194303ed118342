/*
 * Certificate types whose JSON strings equal the constant names; @JsonValue on toString makes
 * Jackson write those strings.
 */
package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The type of certificate
 */
public enum CertType {
    QUALIFIED("QUALIFIED"),
    MANDATE("MANDATE"),
    QSEAL("QSEAL");

    private final String value;

    CertType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static CertType fromValue(String v) {
        // Matching is case-sensitive, so "qseal" throws UnsupportedOperationException rather than
        // matching QSEAL.
        for (CertType b : CertType.values()) {
            if (b.value().equals(v)) {
                return b;
            }
        }
        throw new UnsupportedOperationException("Not supported value for enum: CertType: " + v);
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }
}
