/*
 * Authentication modes with their JSON strings; toString carries @JsonValue, so Jackson writes the
 * string and not the constant name.
 */
package com.brisarex.dortara.qsigner.etsi.jsonschema;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Authentication mode.
 */
public enum AuthMode {
    IMPLICIT("implicit"),
    EXPLICIT("explicit"),
    AUTHORIZATION_CODE("authorizationCode"),
    IDENTIFICATION_TOKEN("identificationToken"),
    OTHER("other");

    private final String value;

    AuthMode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static AuthMode fromValue(String v) {
        // Match on the JSON string is exact and case-sensitive; null or unknown input throws
        // UnsupportedOperationException.
        for (AuthMode b : AuthMode.values()) {
            if (b.value().equals(v)) {
                return b;
            }
        }
        throw new UnsupportedOperationException("Not supported value for enum: AuthMode: " + v);
    }

    @Override
    @JsonValue
    public String toString() {
        return String.valueOf(value);
    }
}
