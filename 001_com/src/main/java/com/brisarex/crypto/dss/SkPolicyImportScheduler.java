package com.brisarex.crypto.dss;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the SK policy import on a background executor. While an import is scheduled or running, further requests are
 * skipped.
 */
class SkPolicyImportScheduler
{
    private static final Logger logger = LogManager.getLogger(SkPolicyImportScheduler.class);

    private final ExecutorService executor;
    private final AtomicBoolean running = new AtomicBoolean(false);

    /** Creates a scheduler backed by a single daemon thread. */
    SkPolicyImportScheduler()
    {
        this(Executors.newSingleThreadExecutor(runnable -> {
            final Thread t = new Thread(runnable, "SkPolicyImport");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Creates a scheduler backed by the given executor. */
    SkPolicyImportScheduler(ExecutorService executor)
    {
        this.executor = executor;
    }

    /**
     * Hands the import work to the executor. Does nothing if an import is already scheduled or running.
     */
    void scheduleImport(Runnable importTask)
    {
        // The check and the set happen as one atomic step, so two concurrent callers cannot both
        // schedule an import.
        if (!running.compareAndSet(false, true))
        {
            logger.info("[SKIMPORT] background SK policy import already scheduled/running; skipping duplicate");
            return;
        }
        logger.info("[SKIMPORT] background SK policy import scheduled");
        try
        {
            executor.execute(() -> {
                final long started = System.nanoTime();
                logger.info("[SKIMPORT] background SK policy import started (thread {})", Thread.currentThread().getName());
                try
                {
                    importTask.run();
                    logger.info("[SKIMPORT] background SK policy import completed in {} ms",
                            TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - started));
                }
                catch (Throwable e)
                {
                    logger.error("[SKIMPORT] background SK policy import failed", e);
                }
                finally
                {
                    // Clearing the flag here lets the next request schedule a new import once this
                    // one ends, whether it succeeded or failed.
                    running.set(false);
                }
            });
        }
        catch (RuntimeException e)
        {
            // If the executor rejects the task, the task will never clear the flag, so it is
            // cleared here to keep imports from being blocked forever.
            running.set(false);
            logger.error("[SKIMPORT] failed to schedule background SK policy import", e);
        }
    }
}
