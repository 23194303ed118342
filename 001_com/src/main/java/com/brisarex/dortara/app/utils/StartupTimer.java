/*
 * Measures application startup. An instance records labelled checkpoints with the time since the
 * previous checkpoint and since construction, and finish logs them as an aligned text table plus a
 * PerfMetrics entry. A single static boot instance, created by startBoot, backs the static
 * helpers, and the checkpoint and finish helpers do nothing until it exists. Separate one-shot
 * timers measure the first sign, the first verify and the main window becoming visible. Each is
 * logged once, against its SLA where it has one, with its time since boot when the boot timer
 * exists.
 */
package com.brisarex.dortara.app.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import com.brisarex.common.PerfMetrics;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StartupTimer {
    private static final Logger LOG = LogManager.getLogger(StartupTimer.class);
    private final String name;
    private final long startNanos;
    /**
     * Volatile because checkpoints may be recorded from different threads. It holds the time of
     * the latest checkpoint, or the start time before any checkpoint.
     */
    private volatile long lastNanos;
    /**
     * A copy-on-write list, so finish can iterate while other threads add checkpoints.
     */
    private final List<Checkpoint> checkpoints = new CopyOnWriteArrayList<>();

    // Application-wide boot timer used by the static helpers
    private static volatile StartupTimer INSTANCE;

    /**
     * One row of the report, with its times already converted to whole milliseconds.
     */
    private static class Checkpoint {
        private final int index;
        private final long deltaMs;
        private final long totalMs;
        private final String threadName;
        private final String label;

        private Checkpoint(int index, long deltaMs, long totalMs, String threadName, String label) {
            this.index = index;
            this.deltaMs = deltaMs;
            this.totalMs = totalMs;
            this.threadName = threadName;
            this.label = label;
        }
    }

    public StartupTimer(String name) {
        this.name = name;
        this.startNanos = System.nanoTime();
        this.lastNanos = startNanos;
    }

    public void checkpoint(String label) {
        long now = System.nanoTime();
        // Example: construction at 0 and checkpoints at 120 ms and 300 ms give deltas of 120 and
        // 180 with totals of 120 and 300.
        long deltaMs = TimeUnit.NANOSECONDS.toMillis(now - lastNanos);
        long totalMs = TimeUnit.NANOSECONDS.toMillis(now - startNanos);
        lastNanos = now;
        // Indexes are 1-based, taken from the list size before the add.
        checkpoints.add(new Checkpoint(checkpoints.size() + 1, deltaMs, totalMs, Thread.currentThread().getName(), label));
    }

    /**
     * Returns the total milliseconds since construction. The checkpoints stay recorded, so calling
     * finish again reports them again with a larger total.
     */
    public long finish() {
        long totalMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
        StringBuilder sb = new StringBuilder();
        String lineSep = System.lineSeparator();
        // The leading line separator starts the table on its own line below the log prefix.
        sb.append(lineSep);
        sb.append("[StartupTimer] --- ").append(name).append(" startup checkpoints ---").append(lineSep);
        for (String line : buildReportLines(totalMs)) {
            sb.append("[StartupTimer] ").append(line).append(lineSep);
        }
        LOG.info(sb.toString());
        PerfMetrics.logMetric(LOG, "startup.timer.finish", totalMs,
                PerfUtils.buildContext(
                        "timer_name", name,
                        "checkpoint_count", String.valueOf(checkpoints.size())
                )
        );
        return totalMs;
    }

    /**
     * Numeric columns are right-aligned and text columns left-aligned, and every cell is padded to
     * its column width between pipe separators.
     */
    private static String formatRow(int idWidth, int deltaWidth, int totalWidth, int threadWidth, int labelWidth,
                                    String idValue, String deltaValue, String totalValue, String threadValue, String labelValue) {
        return "| " + padLeft(idValue, idWidth) + " | "
                + padLeft(deltaValue, deltaWidth) + " | "
                + padLeft(totalValue, totalWidth) + " | "
                + padRight(threadValue, threadWidth) + " | "
                + padRight(labelValue, labelWidth) + " |";
    }

    private List<String> buildReportLines(long totalMs) {
        // Each column is as wide as its widest header or value
        int idWidth = Math.max("#".length(), String.valueOf(Math.max(checkpoints.size(), 1)).length());
        int deltaWidth = "delta_ms".length();
        int totalWidth = Math.max("total_ms".length(), String.valueOf(totalMs).length());
        int threadWidth = "thread".length();
        // The label column also has to fit the closing row, e.g. APPLICATION_BOOT FINISHED, which
        // is 25 characters against the 10 of the header.
        int labelWidth = Math.max("checkpoint".length(), (name + " FINISHED").length());
        for (Checkpoint cp : checkpoints) {
            deltaWidth = Math.max(deltaWidth, String.valueOf(cp.deltaMs).length());
            totalWidth = Math.max(totalWidth, String.valueOf(cp.totalMs).length());
            threadWidth = Math.max(threadWidth, cp.threadName.length());
            labelWidth = Math.max(labelWidth, cp.label.length());
        }
        // Each run of dashes is the column width plus 2, for the space on each side of a cell.
        String borderTop = "+" + repeat("-", idWidth + 2)
                + "+" + repeat("-", deltaWidth + 2)
                + "+" + repeat("-", totalWidth + 2)
                + "+" + repeat("-", threadWidth + 2)
                + "+" + repeat("-", labelWidth + 2)
                + "+";
        List<String> lines = new ArrayList<>();
        lines.add(borderTop);
        lines.add(formatRow(idWidth, deltaWidth, totalWidth, threadWidth, labelWidth,
                "#", "delta_ms", "total_ms", "thread", "checkpoint"));
        lines.add(borderTop);
        for (Checkpoint cp : checkpoints) {
            lines.add(formatRow(idWidth, deltaWidth, totalWidth, threadWidth, labelWidth,
                    String.valueOf(cp.index),
                    String.valueOf(cp.deltaMs),
                    String.valueOf(cp.totalMs),
                    cp.threadName,
                    cp.label));
        }
        lines.add(borderTop);
        // The closing row shows only the overall total and the timer name, and leaves the delta
        // and thread cells blank.
        lines.add(formatRow(idWidth, deltaWidth, totalWidth, threadWidth, labelWidth,
                "total",
                "",
                String.valueOf(totalMs),
                "",
                name + " FINISHED"));
        lines.add(borderTop);
        return lines;
    }

    private static String padLeft(String value, int width) {
        // When the value is already at least as wide as the column, repeat gets a count of zero or
        // less and adds nothing.
        return repeat(" ", width - value.length()) + value;
    }

    private static String padRight(String value, int width) {
        return value + repeat(" ", width - value.length());
    }

    private static String repeat(String text, int count) {
        // Math.max keeps the initial capacity from going negative, and for a negative count the
        // loop also runs zero times.
        StringBuilder sb = new StringBuilder(Math.max(0, text.length() * count));
        for (int i = 0; i < count; i++) {
            sb.append(text);
        }
        return sb.toString();
    }

    public static void startBoot() {
        // Replaces any earlier boot timer, and its start becomes the reference point for every
        // since-boot figure.
        INSTANCE = new StartupTimer("APPLICATION_BOOT");
    }

    public static void markBootCheckpoint(String label) {
        if (INSTANCE != null) {
            INSTANCE.checkpoint(label);
        }
    }

    public static long finishStartup() {
        if (INSTANCE != null) {
            return INSTANCE.finish();
        }
        // -1 signals that startBoot was never called.
        return -1L;
    }

    /**
     * -1 means not yet started, and the done flags make each finish method log only once.
     */
    private static final AtomicLong FIRST_SIGN_START_NANOS = new AtomicLong(-1L);
    private static final AtomicBoolean FIRST_SIGN_DONE = new AtomicBoolean(false);


    private static final AtomicLong FIRST_VERIFY_START_NANOS = new AtomicLong(-1L);
    private static final AtomicBoolean FIRST_VERIFY_DONE = new AtomicBoolean(false);

    private static final AtomicBoolean MAIN_WINDOW_DONE = new AtomicBoolean(false);

    public static void startFirstSign() {
        // Only the first call records a start, and later calls leave it unchanged.
        FIRST_SIGN_START_NANOS.compareAndSet(-1L, System.nanoTime());
    }

    public static void finishFirstSign(boolean success, Throwable error) {
        long startNanos = FIRST_SIGN_START_NANOS.get();
        // Does nothing if no start was recorded. The compare-and-set lets only the first finishing
        // call continue, even when calls happen at the same time.
        if (startNanos < 0 || !FIRST_SIGN_DONE.compareAndSet(false, true)) {
            return;
        }

        long now = System.nanoTime();
        long elapsedMs = TimeUnit.NANOSECONDS.toMillis(now - startNanos);
        long slaMs = firstSignSlaMs();
        // Equality is within the SLA: with the default 8000 ms, 8000 ms elapsed logs at info and
        // 8001 ms logs a breach warning.
        boolean withinSla = elapsedMs <= slaMs;
        // Stays -1 when no boot timer exists.
        long sinceBootMs = -1L;
        if (INSTANCE != null) {
            sinceBootMs = TimeUnit.NANOSECONDS.toMillis(now - INSTANCE.startNanos);
        }

        if (withinSla) {
            LOG.info("[FirstSignTimer] latency={} ms, sinceBoot={} ms, SLA={} ms, success={}", elapsedMs, sinceBootMs, slaMs, success);
        } else {
            LOG.warn("[FirstSignTimer] SLA breach: {} ms > {} ms (sinceBoot={} ms, success={})", elapsedMs, slaMs, sinceBootMs, success);
        }

        // The error is logged only for failed runs that supplied one.
        if (!success && error != null) {
            LOG.warn("[FirstSignTimer] finished with error", error);
        }

        PerfMetrics.logMetric(LOG, "startup.first_sign", elapsedMs,
                PerfUtils.buildContext(
                        "since_boot_ms", String.valueOf(sinceBootMs),
                        "sla_ms", String.valueOf(slaMs),
                        "sla_ok", String.valueOf(withinSla),
                        "success", String.valueOf(success)
                )
        );
    }

    public static void markMainWindowVisible() {
        // Only the first call logs and adds a checkpoint.
        if (!MAIN_WINDOW_DONE.compareAndSet(false, true)) {
            return;
        }

        long now = System.nanoTime();
        long sinceBootMs = -1L;
        if (INSTANCE != null) {
            sinceBootMs = TimeUnit.NANOSECONDS.toMillis(now - INSTANCE.startNanos);
            INSTANCE.checkpoint("Main window visible");
        }

        LOG.info("[StartupTimer] main window visible (sinceBoot={} ms)", sinceBootMs);
        // Without a boot timer the metric value is clamped to 0, while the context still carries
        // -1.
        PerfMetrics.logMetric(LOG, "startup.main_window_visible", sinceBootMs < 0 ? 0L : sinceBootMs,
                PerfUtils.buildContext(
                        "since_boot_ms", String.valueOf(sinceBootMs)
                )
        );
    }


    private static long firstSignSlaMs() {
        try {
            // Reads the property in milliseconds with a default of 8000. A non-numeric value is
            // logged and replaced by 8000.
            return Long.parseLong(System.getProperty("dortara.startup.firstSignSlaMs", String.valueOf(8000L)));
        } catch (NumberFormatException e) {
            LOG.warn("Invalid value for {}. Using default {} ms.", "dortara.startup.firstSignSlaMs", 8000L);
            return 8000L;
        }
    }

    public static void startFirstVerify() {
        // Uses the same one-shot start as the first-sign timer, but with its own state.
        FIRST_VERIFY_START_NANOS.compareAndSet(-1L, System.nanoTime());
    }

    /**
     * Mirrors finishFirstSign with its own start time, done flag, SLA property and metric name.
     */
    public static void finishFirstVerify(boolean success, Throwable error) {
        long startNanos = FIRST_VERIFY_START_NANOS.get();
        if (startNanos < 0 || !FIRST_VERIFY_DONE.compareAndSet(false, true)) {
            return;
        }

        long now = System.nanoTime();
        long elapsedMs = TimeUnit.NANOSECONDS.toMillis(now - startNanos);
        long slaMs = firstVerifySlaMs();
        boolean withinSla = elapsedMs <= slaMs;
        long sinceBootMs = -1L;
        if (INSTANCE != null) {
            sinceBootMs = TimeUnit.NANOSECONDS.toMillis(now - INSTANCE.startNanos);
        }

        if (withinSla) {
            LOG.info("[FirstVerifyTimer] latency={} ms, sinceBoot={} ms, SLA={} ms, success={}", elapsedMs, sinceBootMs, slaMs, success);
        } else {
            LOG.warn("[FirstVerifyTimer] SLA breach: {} ms > {} ms (sinceBoot={} ms, success={})", elapsedMs, slaMs, sinceBootMs, success);
        }

        if (!success && error != null) {
            LOG.warn("[FirstVerifyTimer] finished with error", error);
        }

        PerfMetrics.logMetric(LOG, "startup.first_verify", elapsedMs,
                PerfUtils.buildContext(
                        "since_boot_ms", String.valueOf(sinceBootMs),
                        "sla_ms", String.valueOf(slaMs),
                        "sla_ok", String.valueOf(withinSla),
                        "success", String.valueOf(success)
                )
        );
    }

    private static long firstVerifySlaMs() {
        try {
            // Reads its own property with a default of 8000 ms. A non-numeric value is logged and
            // the default is used.
            return Long.parseLong(System.getProperty("dortara.startup.firstVerifySlaMs", String.valueOf(8000L)));
        } catch (NumberFormatException e) {
            LOG.warn("Invalid value for {}. Using default {} ms.", "dortara.startup.firstVerifySlaMs", 8000L);
            return 8000L;
        }
    }
}
