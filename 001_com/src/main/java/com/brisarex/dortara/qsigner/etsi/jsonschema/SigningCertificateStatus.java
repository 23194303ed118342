/*
 * Maps the four lower-case certificate status strings to constants for Jackson; toString supplies
 * the written value and fromValue parses incoming ones.
 */
package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Status of a signing certificate.
 */
public enum SigningCertificateStatus {
    VALID("valid"),
    EXPIRED("expired"),
    REVOKED("revoked"),
    SUSPENDED("suspended");

    private final String value;

    SigningCertificateStatus(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Any status other than valid, expired, revoked or suspended, including a different case or
     * null, throws UnsupportedOperationException. That exception fails deserialization of the
     * whole reply.
     */
    @JsonCreator
    public static SigningCertificateStatus fromValue(String v) {
        for (SigningCertificateStatus b : SigningCertificateStatus.values()) {
            if (b.value().equals(v)) {
                return b;
            }
        }
        throw new UnsupportedOperationException("Not supported value for enum: SigningCertificateStatus: " + v);
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }
}
