package com.brisarex.dortara.app.utils;

import com.brisarex.common.PerfMetrics;
import com.brisarex.components.DocumentViewerPanel;

import java.awt.Font;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pre-warms first-touch UI work on a background daemon thread so it is not paid on first use.
 * Runs at most once. Every step is independently best-effort: failures are logged and swallowed.
 */
public final class UiWarmup {
    private static final Logger log = LogManager.getLogger(UiWarmup.class);
    private static final AtomicBoolean warmedUp = new AtomicBoolean(false);

    private UiWarmup() {
    }

    /**
     * Safe to call from any thread and any number of times; compareAndSet lets only the first
     * caller start the warmup thread, and later calls just log and return.
     */
    public static void schedule() {
        if (!warmedUp.compareAndSet(false, true)) {
            log.info("[UIWARMUP] skipped (already scheduled)");
            return;
        }
        Thread t = new Thread(UiWarmup::warmUp, "UiFirstTouchWarmup");
        // Daemon so an unfinished warmup never keeps the JVM alive after the application exits.
        t.setDaemon(true);
        t.start();
        log.info("[UIWARMUP] scheduled (before offline TSL gate)");
    }

    private static void warmUp() {
        long start = System.nanoTime();
        PerfMetrics.logMetric(log, "startup.warmup.ui_first_touch.begin", 0L);
        log.info("[UIWARMUP] started (thread {})", Thread.currentThread().getName());
        // Order is fixed by runSteps; each step is timed and guarded on its own, so a failing step
        // never stops the next one.
        runSteps(
                UiWarmup::warmCore,      // license status
                UiWarmup::warmFonts,     // Swing FontMetrics work
                UiWarmup::warmDocumentViewer // document viewer (constructed, never shown)
        );
        long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        PerfMetrics.logMetric(log, "startup.warmup.ui_first_touch.done", ms);
        log.info("[UIWARMUP] done in {} ms", ms);
    }

    /** Runs warmup steps in the given order, each independently best-effort. */
    static void runSteps(Runnable warmLicense, Runnable warmFonts, Runnable warmViewer) {
        runStep("license", "startup.warmup.ui_first_touch.license", warmLicense);
        runStep("fonts", "startup.warmup.ui_first_touch.fonts", warmFonts);
        runStep("icepdf", "startup.warmup.ui_first_touch.icepdf", warmViewer);
    }

    /**
     * Catches Throwable, not just Exception, so even an Error from class initialization only
     * produces a "failed" metric and a warning.
     */
    private static void runStep(String name, String metric, Runnable r) {
        long t = System.nanoTime();
        try {
            r.run();
            PerfMetrics.logMetric(log, metric, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t), "outcome", "ok");
        } catch (Throwable e) {
            PerfMetrics.logMetric(log, metric, TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t), "outcome", "failed");
            log.warn("[UIWARMUP] step '{}' failed (non-fatal; first use pays the cold cost)", name, e);
        }
    }

    /** Touches the license status once so its initialization is done ahead of first use. */
    private static void warmCore() {
        LicenseStatus.hasPaidLicense();
    }

    /** Constructs FontMetrics for the core label/button/input fonts only. */
    private static void warmFonts() {
        // Measuring preferred sizes forces look-and-feel and font metric setup before a real
        // window needs it.
        JLabel label = new JLabel("Ag");
        label.getPreferredSize();
        new JButton("Ag").getPreferredSize();
        new JTextField("0").getPreferredSize();
        Font uiFont = UIManager.getFont("TextField.font");
        // UIManager may return null for this key under some look-and-feels, so the extra metrics
        // step is then skipped.
        if (uiFont != null) {
            label.getFontMetrics(uiFont);
        }
    }

    /** Document viewer class/static init. Constructed, never shown. */
    private static void warmDocumentViewer() {
        new DocumentViewerPanel();
    }
}
