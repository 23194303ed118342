/*
 * Builds flat key/value context arrays that describe the current thread, and passes them with a
 * duration to PerfMetrics. Work on the event dispatch thread is also checked against a
 * configurable long-task threshold and warned about.
 */
package com.brisarex.dortara.app.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

import com.brisarex.common.PerfMetrics;

public final class PerfUtils {
    /**
     * The result alternates keys and values: four thread pairs come first, then the caller's
     * arguments unchanged, so those arguments are expected as key, value pairs.
     */
    public static String[] buildContext(String... keyValues) {
        Thread thread = Thread.currentThread();
        List<String> args = new ArrayList<>();
        args.add("thread_daemon");
        args.add(String.valueOf(thread.isDaemon()));
        args.add("thread_group");
        args.add(thread.getThreadGroup() != null ? thread.getThreadGroup().getName() : "null");
        args.add("thread_group_parent");
        args.add(thread.getThreadGroup() != null && thread.getThreadGroup().getParent() != null
                ? thread.getThreadGroup().getParent().getName() : "null");
        args.add("is_edt");
        args.add(String.valueOf(isEdt()));
        if (keyValues != null && keyValues.length > 0) {
            args.addAll(Arrays.asList(keyValues));
        }
        return args.toArray(new String[0]);
    }

    public static void logTask(Logger target, String task, String... keyValues) {
        // This is logged with zero duration, recording that the task happened rather than how long
        // it took.
        PerfMetrics.logMetric(target, task, 0L, buildContext(keyValues));
    }

    public static void logEdtTask(Logger target, String taskName, long durationMs, String... keyValues) {
        // Off the event dispatch thread nothing is logged.
        if (!isEdt()) {
            return;
        }
        long thresholdMs = longTaskThresholdMs();
        // Reaching the threshold counts as long. With the default 250, a 250 ms task is flagged
        // and a 249 ms task is not.
        boolean longTask = durationMs >= thresholdMs;
        String[] context = buildContext(mergeArgs(keyValues,
                "threshold_ms", String.valueOf(thresholdMs),
                "long_task", String.valueOf(longTask)
        ));
        PerfMetrics.logMetric(target, "edt.block." + taskName, durationMs, context);
        if (longTask) {
            target.warn("[EDT] Long task detected: operation={} duration={} ms threshold={} ms",
                    taskName, durationMs, thresholdMs);
        }
    }

    public static boolean isEdt() {
        return SwingUtilities.isEventDispatchThread();
    }

    private static long longTaskThresholdMs() {
        try {
            // Reads the system property with a default of 250 ms, and a non-numeric value also
            // falls back to 250.
            return Long.parseLong(System.getProperty("dortara.perf.edt.longTaskMs", String.valueOf(250L)));
        } catch (NumberFormatException e) {
            return 250L;
        }
    }

    /**
     * Either array may be null or empty, and the entries of first come before those of second.
     */
    private static String[] mergeArgs(String[] first, String... second) {
        List<String> merged = new ArrayList<>();
        if (first != null && first.length > 0) {
            merged.addAll(Arrays.asList(first));
        }
        if (second != null && second.length > 0) {
            merged.addAll(Arrays.asList(second));
        }
        return merged.toArray(new String[0]);
    }
}
