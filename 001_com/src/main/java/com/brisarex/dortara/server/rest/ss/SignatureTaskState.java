package com.brisarex.dortara.server.rest.ss;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * State of a mobile signing task. Only NEW (not yet picked up by the device) is told apart; any
 * other state reads as null.
 */
public enum SignatureTaskState {
    NEW;

    @JsonCreator
    public static SignatureTaskState fromValue(String value) {
        // Case is ignored, so "new" and "New" both give NEW; a null value matches no name and
        // gives null.
        for (SignatureTaskState state : values()) {
            if (state.name().equalsIgnoreCase(value)) {
                return state;
            }
        }
        return null;
    }
}
