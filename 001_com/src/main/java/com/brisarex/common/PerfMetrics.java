/*
 * Writes one structured performance line per event through a logger supplied by the caller,
 * switched on by a system property. The switch, scenario id and run id are read from system
 * properties on every call, so changing them at runtime affects the next metric.
 */
package com.brisarex.common;

import org.apache.logging.log4j.Logger;

/**
 * Jednoduchý helper na performance metriky.
 * Ak dortara.perf.enabled=true, loguje jeden riadok s dimenziami a metrikou.
 */
public final class PerfMetrics {

    public static boolean isEnabled() {
        return Boolean.parseBoolean(System.getProperty("dortara.perf.enabled", "false"));
    }

    public static String getScenarioId() {
        return System.getProperty("dortara.perf.scenarioId", "UNSET");
    }

    public static String getRunId() {
        return System.getProperty("dortara.perf.runId", "UNSET");
    }

    public static void logMetric(Logger logger, String event, long durationMs, String... extraTags) {
        if (!isEnabled() || logger == null) {
            return;
        }

        String tags = buildTags(extraTags);
        logger.info("[PerfMetric] event={} scenario_id={} run_id={} timestamp={} thread_name={} duration_ms={}{}",
                event,
                getScenarioId(),
                getRunId(),
                System.currentTimeMillis(),
                Thread.currentThread().getName(),
                durationMs,
                tags);
    }

    private static String buildTags(String... extraTags) {
        if (extraTags == null || extraTags.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Tags come as key, value pairs; a trailing key without a value is dropped and pairs with
        // an empty key are skipped, so ("a b","1","","x","k") gives " a_b=1".
        for (int i = 0; i + 1 < extraTags.length; i += 2) {
            String key = sanitizeTagValue(extraTags[i]);
            String value = sanitizeTagValue(extraTags[i + 1]);
            if (key.isEmpty()) {
                continue;
            }
            sb.append(" ").append(key).append("=").append(value);
        }
        return sb.toString();
    }

    /**
     * null is written as the text "null", so a null key still counts as non-empty in buildTags.
     */
    private static String sanitizeTagValue(String value) {
        if (value == null) {
            return "null";
        }
        // nechceme rozbit log format
        return value.replace(' ', '_');
    }
}
