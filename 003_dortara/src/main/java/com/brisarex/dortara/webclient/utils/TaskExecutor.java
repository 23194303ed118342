/*
 * Runs background tasks one at a time, in submission order, on a single daemon thread that does
 * not keep the JVM alive. After shutdown, execute logs a warning and drops each task instead of
 * submitting it.
 */
package com.brisarex.dortara.webclient.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public final class TaskExecutor {

    private static final XLogger log = XLoggerFactory.getXLogger(TaskExecutor.class);

    private static ExecutorService executor;

    static {
        executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, TaskExecutor.class.getSimpleName());
            thread.setDaemon(true);
            return thread;
        });
    }

    private TaskExecutor() {
    }

    public static void execute(Runnable task) {
        // Null tasks are ignored without a log entry.
        if (task == null) return;
        if (executor == null) {
            log.warn("TaskExecutor je uz ukonceny, task {} sa nevykona.", task.getClass().getSimpleName());
            return;
        }

        executor.execute(task);
    }

    public static void shutdown() {
        if (executor != null) {
            executor.shutdown();
            try {
                // Waits up to one minute for queued and running tasks; an interrupt ends the wait
                // early and is swallowed, and the executor is cleared in either case.
                executor.awaitTermination(1, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
            }
            executor = null;
        }
    }

}
