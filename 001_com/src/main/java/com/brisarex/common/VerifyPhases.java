package com.brisarex.common;

import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility for logging the timing of phases of the verification process.
 *
 * <p>Enabled via system property {@code dortara.perf.verify.phases=true}.
 * Logs in the common format: {@code [VERIFY_PHASE] {phase}.start}, {@code [VERIFY_PHASE] {phase}.end (N ms)}.
 *
 */
public final class VerifyPhases {

    private static final Logger log = LogManager.getLogger(VerifyPhases.class);

    private VerifyPhases() {
    }

    /** Returns whether phase timing is enabled (system property {@code dortara.perf.verify.phases=true}). */
    public static boolean isPhaseTimingEnabled() {
        // The property is read on every call, so toggling it at runtime takes effect immediately;
        // any value other than "true" (case-insensitive) disables timing.
        return Boolean.parseBoolean(System.getProperty("dortara.perf.verify.phases", "false"));
    }

    /**
     * Logs phase start if timing is enabled and returns start time in nanoseconds.
     * When timing is disabled, does not log and returns 0.
     *
     * @param phase logical name of the phase
     * @return start time in nanoseconds (0 if timing is disabled)
     */
    public static long startPhase(String phase) {
        if (!isPhaseTimingEnabled()) {
            return 0L;
        }
        log.info("[VERIFY_PHASE] {}.start", phase);
        return System.nanoTime();
    }

    /**
     * Logs phase end with elapsed time in ms if timing is enabled.
     *
     * @param phase     same name as at start
     * @param startTime return value from {@link #startPhase(String)}
     */
    public static void endPhase(String phase, long startTime) {
        // A start time of 0 marks a phase started while timing was off, so no bogus duration is
        // logged if timing was switched on in between.
        if (startTime == 0L || !isPhaseTimingEnabled()) {
            return;
        }
        // Uses nanoTime differences, which are valid only within one JVM; the result is truncated
        // toward zero milliseconds.
        long durationMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);
        log.info("[VERIFY_PHASE] {}.end ({} ms)", phase, durationMs);
    }
}
