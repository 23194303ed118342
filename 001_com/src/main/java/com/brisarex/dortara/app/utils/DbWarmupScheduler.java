/*
 * Runs a database warm-up task at most once per scheduler, on a single background daemon thread.
 * It is skipped when the system property dortara.startup.backgroundDbWarmup holds anything other
 * than "true". Failures while scheduling or running are only logged, so startup goes on.
 */
package com.brisarex.dortara.app.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs a database warm-up task once on a background daemon thread.
 * To disable, set {@code -Dqsign.startup.backgroundDbWarmup=false}
 */
public class DbWarmupScheduler {

    private static final Logger logger = LogManager.getLogger(DbWarmupScheduler.class);

    private final ExecutorService executor;
    /**
     * The flag is set before the task is submitted and never reset, so a rejected submit still
     * makes every later call skip.
     */
    private final AtomicBoolean scheduled = new AtomicBoolean(false);

    public DbWarmupScheduler() {
        // A daemon thread does not keep the JVM alive if warm-up is still running at exit.
        this(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "DbWarmup");
            t.setDaemon(true);
            return t;
        }));
    }

    DbWarmupScheduler(ExecutorService executor) {
        this.executor = executor;
    }

    public void scheduleWarmup(Runnable warmup, String reason) {
        if (!isEnabled()) {
            logger.info("[DBWARMUP] skipped (disabled by {}=false)", "dortara.startup.backgroundDbWarmup");
            return;
        }
        // compareAndSet lets exactly one of several concurrent callers through.
        if (!scheduled.compareAndSet(false, true)) {
            logger.info("[DBWARMUP] skipped (already scheduled)");
            return;
        }
        logger.info("[DBWARMUP] scheduled ({})", reason);
        try {
            executor.execute(() -> {
                long t0 = System.nanoTime();
                logger.info("[DBWARMUP] started (thread {})", Thread.currentThread().getName());
                try {
                    warmup.run();
                    logger.info("[DBWARMUP] completed in {} ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - t0));
                } catch (Throwable t) {
                    logger.warn("[DBWARMUP] failed (non-fatal; DB will open on first use)", t);
                }
            });
        } catch (RuntimeException re) {
            logger.warn("[DBWARMUP] failed to schedule (non-fatal)", re);
        }
    }

    static boolean isEnabled() {
        // parseBoolean gives true only for "true" in any letter case, so a value such as "yes"
        // disables warm-up.
        return Boolean.parseBoolean(System.getProperty("dortara.startup.backgroundDbWarmup", "true"));
    }
}
