/*
 * Single-constant enum for the signing key status, written and read as the string inUse through
 * toString and fromValue.
 */
package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Status of a signing key.
 */
public enum SigningKeyStatus {
    IN_USE("inUse");

    private final String value;

    SigningKeyStatus(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Any other status string, including null, throws UnsupportedOperationException, so a reply
     * with a different key status fails to deserialize.
     */
    @JsonCreator
    public static SigningKeyStatus fromValue(String v) {
        for (SigningKeyStatus b : SigningKeyStatus.values()) {
            if (b.value().equals(v)) {
                return b;
            }
        }
        throw new UnsupportedOperationException("Not supported value for enum: SigningKeyStatus: " + v);
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }
}
