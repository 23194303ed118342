/*
 * A resident signing request that is read from and written to JSON with Jackson. Validation runs
 * on both paths, so an object returned by fromJson, or an object serialized by toJson, has a
 * matching type and version, a non-blank id, response file and arguments, and a positive timeout.
 */
package com.brisarex.dortara.app.resident;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Resident signing request, exchanged as JSON and validated on read and write.
 */
public class ResidentSignRequestEnvelope {
    public static final String TYPE = "dortara.resident.sign.request";
    public static final int VERSION = 1;

    /**
     * One shared ObjectMapper is used for reading and writing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @JsonProperty("type")
    public String type = TYPE;

    @JsonProperty("version")
    public int version = VERSION;

    @JsonProperty("requestId")
    public String requestId;

    @JsonProperty("createdAtEpochMs")
    public long createdAtEpochMs;

    @JsonProperty("timeoutMs")
    public long timeoutMs;

    @JsonProperty("responseFile")
    public String responseFile;

    @JsonProperty("workingDir")
    public String workingDir;

    @JsonProperty("args")
    public String args;

    /**
     * This is a cheap text test, not a parse: it passes whenever the literal "type" key and the
     * TYPE string both appear anywhere in the content, so fromJson can still reject it.
     */
    public static boolean isEnvelope(String content) {
        return content != null && content.contains("\"type\"") && content.contains(TYPE);
    }

    /**
     * Malformed JSON makes Jackson throw IOException; a parsed but invalid envelope makes validate
     * throw IllegalArgumentException, which is unchecked.
     */
    public static ResidentSignRequestEnvelope fromJson(String json) throws IOException {
        ResidentSignRequestEnvelope envelope = MAPPER.readValue(json, ResidentSignRequestEnvelope.class);
        envelope.validate();
        return envelope;
    }

    public String toJson() throws IOException {
        validate();
        return MAPPER.writeValueAsString(this);
    }

    /**
     * Checks run in order and throw on the first failure; blank means null or whitespace only, and
     * a timeout of 0 or less is rejected, while createdAtEpochMs and workingDir are not checked.
     */
    public void validate() {
        if (!TYPE.equals(type)) {
            throw new IllegalArgumentException("Unsupported resident request type: " + type);
        }
        if (version != VERSION) {
            throw new IllegalArgumentException("Unsupported resident request version: " + version);
        }
        if (isEmpty(requestId)) {
            throw new IllegalArgumentException("Missing resident request id");
        }
        if (isEmpty(responseFile)) {
            throw new IllegalArgumentException("Missing resident response file");
        }
        if (isEmpty(args)) {
            throw new IllegalArgumentException("Missing resident request arguments");
        }
        if (timeoutMs <= 0) {
            throw new IllegalArgumentException("Invalid resident timeout: " + timeoutMs);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
