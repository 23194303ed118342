/*
 * Records the state of each registered warm-up task and answers aggregate questions about them,
 * such as whether all are ready, whether all have finished and whether any failed. Tasks must be
 * registered before any mark method is called, since every transition looks up the current state
 * first. Every public method synchronizes on the single shared instance, so aggregate checks see a
 * consistent snapshot. Calls such as allReady inside getStatusMessage reenter the same monitor.
 * One-shot flags make sure each startup progress milestone is logged only once.
 */
package com.brisarex.dortara.app.utils;

import java.util.EnumMap;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tracks the DortaRa startup background-warmup tasks and exposes a single aggregated readiness gate.
 * Tasks move NOT_STARTED -> RUNNING -> READY | FAILED, each transition observable via logs.
 * Thread-safe; single shared instance.
 */
public final class StartupReadinessTracker {

    private static final Logger log = LogManager.getLogger(StartupReadinessTracker.class);
    /**
     * Created eagerly when the class loads; the private constructor prevents any other instance.
     */
    private static final StartupReadinessTracker INSTANCE = new StartupReadinessTracker();

    public static StartupReadinessTracker getInstance() {
        return INSTANCE;
    }

    /** The warm-up tasks that feed the aggregated gate. */
    public enum WarmupTask {
        DORTARA_CORE,
        TSL,
        QMOBILE,
        COMMERCIAL
    }

    public enum TaskState {
        NOT_STARTED,
        RUNNING,
        READY,
        FAILED
    }

    /**
     * Only registered tasks have an entry; a missing key means unregistered, and getState turns
     * that into an exception.
     */
    private final EnumMap<WarmupTask, TaskState> states = new EnumMap<>(WarmupTask.class);
    /**
     * Keeps the last failure reason per task. Entries are never removed, so after a task turns
     * READY its old reason stays here, but describe prints it only while the task is FAILED.
     */
    private final EnumMap<WarmupTask, String> failures = new EnumMap<>(WarmupTask.class);

    /**
     * These flags only ever go from false to true, so each progress milestone is logged at most
     * once however often tasks change state.
     */
    private boolean servicesStarted = false;
    private boolean tslStarted = false;
    private boolean tslCompleted = false;

    private StartupReadinessTracker() {
    }

    // ------------------------------------------------------------------
    // Registration
    // ------------------------------------------------------------------

    /** Registers a task. Throws if already registered. */
    public synchronized void register(WarmupTask task) {
        if (states.containsKey(task)) {
            throw new IllegalStateException("Task already registered: " + task);
        }
        states.put(task, TaskState.NOT_STARTED);
        log.info("[StartupReadiness] {}: (unregistered) -> NOT_STARTED", task);
    }

    /** Registers a task if absent. */
    public synchronized void registerIfAbsent(WarmupTask task) {
        // The check and the register call run under the same lock, so two threads cannot both pass
        // the check and trigger the duplicate exception.
        if (!states.containsKey(task)) {
            register(task);
        }
    }

    // ------------------------------------------------------------------
    // State transitions
    // ------------------------------------------------------------------

    public synchronized void markRunning(WarmupTask task) {
        // getState runs first, so an unregistered task throws before the map is changed.
        TaskState prev = getState(task);
        states.put(task, TaskState.RUNNING);
        log.info("[StartupReadiness] {}: {} -> RUNNING", task, prev);
        // The first markRunning of any task, whichever it is, logs the services start.
        if (!servicesStarted) {
            servicesStarted = true;
            log.info("[STARTUP_PROGRESS] services init started");
        }
        if (task == WarmupTask.TSL && !tslStarted) {
            tslStarted = true;
            log.info("[STARTUP_PROGRESS] tsl readiness started");
        }
    }

    public synchronized void markReady(WarmupTask task) {
        TaskState prev = getState(task);
        states.put(task, TaskState.READY);
        log.info("[StartupReadiness] {}: {} -> READY", task, prev);
        // TSL completion is logged only on its first move into READY. A later failure followed by
        // another markReady does not log it again, because tslCompleted stays set.
        if (task == WarmupTask.TSL && prev != TaskState.READY && !tslCompleted) {
            tslCompleted = true;
            log.info("[STARTUP_PROGRESS] tsl readiness completed");
        }
    }

    /** Marks READY only if the task was registered (no-op otherwise). */
    public synchronized void markReadyIfTracked(WarmupTask task) {
        if (!states.containsKey(task)) {
            return;
        }
        markReady(task);
    }

    public synchronized void markFailed(WarmupTask task, String reason) {
        TaskState prev = getState(task);
        states.put(task, TaskState.FAILED);
        // A null reason is stored as "unknown error" but is logged as the raw null.
        failures.put(task, reason != null ? reason : "unknown error");
        log.warn("[StartupReadiness] {}: {} -> FAILED ({})", task, prev, reason);
        if (task == WarmupTask.TSL) {
            log.warn("[STARTUP_PROGRESS] tsl readiness failed ({})", reason);
        }
    }

    // ------------------------------------------------------------------
    // Aggregation
    // ------------------------------------------------------------------

    public synchronized boolean hasTasks() {
        return !states.isEmpty();
    }

    /** True when every registered task is READY, and also when none are registered (use
     *  {@link #hasTasks()} to distinguish). */
    public synchronized boolean allReady() {
        if (states.isEmpty()) {
            return true;
        }
        for (TaskState s : states.values()) {
            if (s != TaskState.READY) {
                return false;
            }
        }
        return true;
    }

    public synchronized boolean anyFailed() {
        return states.containsValue(TaskState.FAILED);
    }

    public synchronized boolean isRegistered(WarmupTask task) {
        return states.containsKey(task);
    }

    public synchronized boolean isFinished(WarmupTask task) {
        // An unregistered task has no entry and so counts as not finished.
        TaskState s = states.get(task);
        return s == TaskState.READY || s == TaskState.FAILED;
    }

    /**
     * The given task is skipped. The result is true when no other task is registered, or when all
     * others are READY or FAILED.
     */
    public synchronized boolean othersFinished(WarmupTask task) {
        for (Map.Entry<WarmupTask, TaskState> e : states.entrySet()) {
            if (e.getKey() != task
                    && e.getValue() != TaskState.READY
                    && e.getValue() != TaskState.FAILED) {
                return false;
            }
        }
        return true;
    }

    public synchronized boolean allFinished() {
        for (TaskState s : states.values()) {
            if (s != TaskState.READY && s != TaskState.FAILED) {
                return false;
            }
        }
        return true;
    }

    public synchronized int countReady() {
        int n = 0;
        for (TaskState s : states.values()) {
            if (s == TaskState.READY) {
                n++;
            }
        }
        return n;
    }

    public synchronized int getTaskCount() {
        return states.size();
    }

    // ------------------------------------------------------------------
    // User-friendly status
    // ------------------------------------------------------------------

    public synchronized String getStatusMessage() {
        // The checks run in order: no tasks or all READY gives an empty string, and all finished
        // with at least one FAILED gives the failure text. Anything else gives a count. For
        // example, with DORTARA_CORE READY, TSL RUNNING and QMOBILE FAILED, TSL is unfinished, so
        // the result is "(1/3)".
        if (states.isEmpty() || allReady()) {
            return "";
        }
        if (allFinished() && anyFailed()) {
            return "⚠ Inicializácia služieb zlyhala";
        }
        return "Inicializácia služieb (" + countReady() + "/" + getTaskCount() + ")…";
    }

    /** Full per-task map for diagnostics. Null when no tasks are registered. */
    public synchronized String describe() {
        if (states.isEmpty()) {
            return null;
        }
        StringJoiner sj = new StringJoiner(", ");
        for (Map.Entry<WarmupTask, TaskState> e : states.entrySet()) {
            // EnumMap iterates in declaration order, so the output is stable, for example
            // "DORTARA_CORE: ready, TSL: failed (reason)".
            String entry = e.getKey() + ": " + e.getValue().name().toLowerCase();
            if (e.getValue() == TaskState.FAILED) {
                String reason = failures.get(e.getKey());
                if (reason != null) {
                    entry = entry + " (" + reason + ")";
                }
            }
            sj.add(entry);
        }
        return sj.toString();
    }

    private TaskState getState(WarmupTask task) {
        TaskState s = states.get(task);
        // Unregistered tasks have no implicit NOT_STARTED state, so transitions fail loudly
        // instead of silently registering.
        if (s == null) {
            throw new IllegalStateException("Task not registered: " + task);
        }
        return s;
    }
}
