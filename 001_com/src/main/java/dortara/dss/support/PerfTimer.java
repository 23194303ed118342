/*
 * Logs named timing phases at info level: startPhase logs the start and returns a nanoTime stamp,
 * and endPhase logs the elapsed milliseconds. When timing is off, startPhase returns 0 and
 * endPhase ignores 0, so a phase started while off never logs an end. For example, a start at
 * 5,000,000 ns and an end at 17,900,000 ns logs 12 ms, because toMillis truncates.
 */
package dortara.dss.support;

import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Phase timing is switched on by the system property dortara.perf.verify.phases being "true". The
 * property is reread on every call.
 */
public final class PerfTimer {
    private static final Logger LOGGER = LogManager.getLogger(PerfTimer.class);

    private PerfTimer() {
    }

    public static boolean isEnabled() {
        return Boolean.parseBoolean(System.getProperty("dortara.perf.verify.phases", "false"));
    }

    public static long startPhase(String phaseName) {
        if (!isEnabled()) {
            return 0L;
        }
        LOGGER.info("[VERIFY_PHASE] {}.start", phaseName);
        return System.nanoTime();
    }

    public static void endPhase(String phaseName, long startTimeNanos) {
        if (startTimeNanos == 0L || !isEnabled()) {
            return;
        }
        long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTimeNanos);
        LOGGER.info("[VERIFY_PHASE] {}.end ({} ms)", phaseName, elapsedMs);
    }
}
