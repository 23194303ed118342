/*
 * Converts a snapshot to and from JSON bytes through one shared, preconfigured Jackson mapper.
 */
package com.brisarex.dortara.dss.validation.requirements.tslstate;

import com.brisarex.dortara.dss.validation.requirements.tslstate.PersistedStateModel.StateSnapshot;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * JSON codec for the snapshot. Only fields are serialized, without alphabetical
 * sorting, and unknown properties are rejected on read.
 */
final class StateJson {

    /**
     * With field-only visibility, getters and setters play no part and property names are the
     * field names; with sorting off, properties are not reordered by name.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true)
            .configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, false);

    static byte[] serialize(StateSnapshot snapshot) {
        try {
            return MAPPER.writeValueAsBytes(snapshot);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to serialize TSL state", e);
        }
    }

    static StateSnapshot deserialize(byte[] data) {
        try {
            // The bytes are decoded as UTF-8. A parse error, including an unknown property,
            // becomes a TslCacheException, which restore's catch-all answers by clearing the
            // stored state.
            return MAPPER.readValue(new String(data, StandardCharsets.UTF_8), StateSnapshot.class);
        } catch (IOException e) {
            throw new TslCacheConverter.TslCacheException("Unable to parse TSL state: " + e.getMessage());
        }
    }
}
