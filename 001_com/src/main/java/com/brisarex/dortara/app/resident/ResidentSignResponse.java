/*
 * A resident signing response serialized as JSON with Jackson. It maps program exit codes onto
 * status strings, and it is written to disk through a temporary file and a move, so the target
 * path only ever gets complete content. Readers load it with fromJsonFile and then check the type,
 * version and request id with verifyRequestId.
 */
package com.brisarex.dortara.app.resident;

import com.brisarex.common.QConstants;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Response to a resident signing request, written as JSON to the request's response file.
 */
public class ResidentSignResponse {
    public static final String TYPE = "dortara.resident.sign.response";
    public static final int VERSION = 1;

    /**
     * Status strings written into the status field; statusFor produces four of them from exit
     * codes.
     */
    public static final String STATUS_SIGN_OK = "SIGN_OK";
    public static final String STATUS_SIGN_NOTSIGNED = "SIGN_NOTSIGNED";
    public static final String STATUS_SIGN_ERROR = "SIGN_ERROR";
    public static final String STATUS_ERROR = "ERROR";
    public static final String STATUS_BUSY = "BUSY";
    public static final String STATUS_TIMEOUT = "TIMEOUT";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @JsonProperty("type")
    public String type = TYPE;

    @JsonProperty("version")
    public int version = VERSION;

    @JsonProperty("requestId")
    public String requestId;

    @JsonProperty("status")
    public String status;

    @JsonProperty("exitCode")
    public int exitCode;

    @JsonProperty("message")
    public String message;

    @JsonProperty("createdAtEpochMs")
    public long createdAtEpochMs;

    @JsonProperty("completedAtEpochMs")
    public long completedAtEpochMs;

    /**
     * completedAtEpochMs is taken from the clock at creation, not when the file is written.
     */
    public static ResidentSignResponse create(String requestId, String status, int exitCode, String message,
                                              long createdAtEpochMs) {
        ResidentSignResponse response = new ResidentSignResponse();
        response.requestId = requestId;
        response.status = status;
        response.exitCode = exitCode;
        response.message = message;
        response.createdAtEpochMs = createdAtEpochMs;
        response.completedAtEpochMs = System.currentTimeMillis();
        return response;
    }

    public static ResidentSignResponse forExitCode(String requestId, QConstants.ExitCode exitCode, String message,
                                                   long createdAtEpochMs) {
        return create(requestId, statusFor(exitCode), exitCode.value, message, createdAtEpochMs);
    }

    /**
     * Only deserializes; type, version and request id are not checked until verifyRequestId is
     * called.
     */
    public static ResidentSignResponse fromJsonFile(String filePath) throws IOException {
        return MAPPER.readValue(Paths.get(filePath).toFile(), ResidentSignResponse.class);
    }

    /**
     * Writes to the target path plus ".tmp", for example out/resp.json.tmp, and then moves that
     * file over the target. When the file system rejects an atomic move, it falls back to a plain
     * replacing move. Parent directories are created first; getParent is null for a bare file
     * name.
     */
    public void writeTo(String filePath) throws IOException {
        Path targetPath = Paths.get(filePath);
        Path parent = targetPath.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }

        Path tmpPath = Paths.get(filePath + ".tmp");
        Files.write(tmpPath, MAPPER.writeValueAsString(this).getBytes(StandardCharsets.UTF_8));
        try {
            Files.move(tmpPath, targetPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException ex) {
            Files.move(tmpPath, targetPath, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Throws IllegalArgumentException on the first mismatch; a null expectedRequestId raises
     * NullPointerException from the equals call.
     */
    public void verifyRequestId(String expectedRequestId) {
        if (!TYPE.equals(type)) {
            throw new IllegalArgumentException("Unsupported resident response type: " + type);
        }
        if (version != VERSION) {
            throw new IllegalArgumentException("Unsupported resident response version: " + version);
        }
        if (!expectedRequestId.equals(requestId)) {
            throw new IllegalArgumentException("Resident response request id mismatch");
        }
    }

    /**
     * SIGN_OK and EXIT_OK both map to SIGN_OK, SIGN_NOTSIGNED and SIGN_ERROR map to their own
     * statuses, and every other exit code maps to ERROR.
     */
    public static String statusFor(QConstants.ExitCode exitCode) {
        switch (exitCode) {
            case SIGN_OK:
            case EXIT_OK:
                return STATUS_SIGN_OK;
            case SIGN_NOTSIGNED:
                return STATUS_SIGN_NOTSIGNED;
            case SIGN_ERROR:
                return STATUS_SIGN_ERROR;
            default:
                return STATUS_ERROR;
        }
    }
}
