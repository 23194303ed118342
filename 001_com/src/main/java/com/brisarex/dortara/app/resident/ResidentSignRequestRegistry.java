/*
 * Keeps at most one active resident signing request in a static field and writes JSON responses
 * for requests through ResidentSignResponse. Register claims the slot or answers BUSY. Complete,
 * cancelActive and fail write the final response and free the slot. Before most operations, a
 * request that has outlived its creation time plus timeout plus a 30-second grace is dropped
 * without a response. All public methods are synchronized on the class, so each check-and-update
 * of the slot happens as one step.
 */
package com.brisarex.dortara.app.resident;

import com.brisarex.common.QConstants;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tracks the single active resident signing request and writes its response file.
 */
public final class ResidentSignRequestRegistry {
    private static final Logger log = LogManager.getLogger(ResidentSignRequestRegistry.class);
    /**
     * Extra time beyond the request's own timeout before the slot is treated as abandoned.
     */
    private static final long EXPIRE_GRACE_MS = 30_000L;

    private static ResidentSignRequestEnvelope activeRequest;

    private ResidentSignRequestRegistry() {
    }

    public static synchronized boolean register(ResidentSignRequestEnvelope request) {
        clearExpiredRequestIfNeeded();
        if (activeRequest != null) {
            // The BUSY response goes to the new request's response file, not the active one, and
            // the active request is left as it was.
            writeResponse(request, ResidentSignResponse.STATUS_BUSY, QConstants.ExitCode.ERROR.value,
                    "Another signing request is already in progress.");
            return false;
        }
        activeRequest = request;
        return true;
    }

    /**
     * Only resident clients that carry a request id reach the id-based overload; every other case
     * returns false without writing anything.
     */
    public static synchronized boolean complete(DortaRaOptions options, QConstants.ExitCode exitCode, String message) {
        if (options == null || !options.isResidentClient()) {
            return false;
        }

        if (!options.getResidentRequestId().isPresent()) {
            return false;
        }
        return complete(options.getResidentRequestId().get(), exitCode, message);
    }

    public static synchronized boolean complete(String requestId, QConstants.ExitCode exitCode, String message) {
        clearExpiredRequestIfNeeded();
        if (activeRequest == null) {
            return false;
        }
        // A completion with a different id is logged and ignored, so a late answer cannot close a
        // newer request.
        if (!activeRequest.requestId.equals(requestId)) {
            log.warn("Ignoring resident sign completion for inactive request {}.", requestId);
            return false;
        }
        // The status string is derived from the exit code by ResidentSignResponse.statusFor, and
        // the numeric value is kept alongside it.
        writeResponse(activeRequest, ResidentSignResponse.statusFor(exitCode), exitCode.value, message);
        activeRequest = null;
        return true;
    }

    /**
     * Always writes an ERROR response to the given request's file. It frees the slot only when
     * that request is the active one, so failing a rejected request leaves the active one alone.
     * Expiry is not checked here.
     */
    public static synchronized void fail(ResidentSignRequestEnvelope request, String message) {
        writeResponse(request, ResidentSignResponse.STATUS_ERROR, QConstants.ExitCode.ERROR.value, message);
        if (activeRequest != null && activeRequest.requestId.equals(request.requestId)) {
            activeRequest = null;
        }
    }

    public static synchronized boolean cancelActive(String message) {
        clearExpiredRequestIfNeeded();
        if (activeRequest == null) {
            return false;
        }
        // Cancelling reports the request as not signed, using the SIGN_NOTSIGNED status and exit
        // code.
        writeResponse(activeRequest, ResidentSignResponse.STATUS_SIGN_NOTSIGNED,
                QConstants.ExitCode.SIGN_NOTSIGNED.value, message);
        activeRequest = null;
        return true;
    }

    public static synchronized boolean hasActiveRequest() {
        clearExpiredRequestIfNeeded();
        return activeRequest != null;
    }

    private static void clearExpiredRequestIfNeeded() {
        if (activeRequest == null) {
            return;
        }
        // Example: created at 1,000,000 ms with a 60,000 ms timeout gives 1,000,000 + 60,000 +
        // 30,000 = 1,090,000, so a call at 1,090,001 clears the slot; no response file is written
        // for it.
        long expiresAtEpochMs = activeRequest.createdAtEpochMs + activeRequest.timeoutMs + EXPIRE_GRACE_MS;
        if (System.currentTimeMillis() > expiresAtEpochMs) {
            log.warn("Clearing expired resident signing request {}.", activeRequest.requestId);
            activeRequest = null;
        }
    }

    /**
     * Any Throwable from building or writing the response is logged and swallowed, so callers
     * still update the slot even when the file cannot be written.
     */
    private static void writeResponse(ResidentSignRequestEnvelope request, String status, int exitCode, String message) {
        try {
            ResidentSignResponse.create(request.requestId, status, exitCode, message, request.createdAtEpochMs)
                    .writeTo(request.responseFile);
        } catch (Throwable e) {
            log.error("Failed to write resident signing response for request {}.", request.requestId, e);
        }
    }
}
