package com.brisarex.dortara.app.utils;

/**
 * Pure (no Swing) state-machine deciding the startup activity/loading display. Every decision is a
 * function of the tracker snapshot + a {@link RefreshProbe}; grace and maximum wait are injectable.
 */
public final class StartupIndicatorModel {

    public enum DisplayState {
        /** All gates passed and no background refresh relevant (or the maximum wait elapsed). */
        HIDDEN_FINAL,
        /** All gates passed, TSL READY, background refresh not finished and not currently running. */
        HIDDEN_PENDING_BG_REFRESH,
        /** Background TSL refresh running after TSL became READY. */
        BACKGROUND_TSL_REFRESH,
        /** All tasks finished and at least one failed. */
        FAILED_FINAL,
        /** Generic warm-up in progress. */
        LOADING_GENERIC,
        /** Secondary visual state: all other tasks finished but TSL is still in progress. */
        LOADING_TSL
    }

    /** Live (non-tracker) view of the background TSL refresh. */
    public interface RefreshProbe {
        boolean isRefreshing();

        /** True when the background refresh has fully finished. */
        boolean isFinished();

        static RefreshProbe create() {
            return new RefreshProbe() {
                @Override
                public boolean isRefreshing() {
                    return com.brisarex.dortara.dss.validation.requirements.TrustedListManager.getInstance().isRefreshing();
                }

                @Override
                public boolean isFinished() {
                    return com.brisarex.dortara.dss.validation.requirements.TrustedListManager.getInstance().isRefreshed();
                }
            };
        }
    }

    private final long startedAt;
    private final long graceMs;
    private final long maxWaitMs;
    private long firstSeenAt = 0L;

    public StartupIndicatorModel(long startedAt) {
        // Defaults are a 15 s TSL grace and a 30 min background-refresh cap, both overridable
        // through system properties.
        this(startedAt, Long.getLong("dortara.startup.indicatorTslGraceMs", 15_000L), Long.getLong("dortara.startup.indicatorBgRefreshMaxWaitMs", 1_800_000L));
    }

    StartupIndicatorModel(long startedAt, long graceMs, long maxWaitMs) {
        this.startedAt = startedAt;
        this.graceMs = graceMs;
        this.maxWaitMs = maxWaitMs;
    }

    public DisplayState computeDisplayState(StartupReadinessTracker tracker, RefreshProbe probe, long nowMs) {
        boolean tslRegistered = tracker.isRegistered(StartupReadinessTracker.WarmupTask.TSL);
        boolean tslFinished = tracker.isFinished(StartupReadinessTracker.WarmupTask.TSL);
        // With TSL tracked, the gate opens only when TSL is finished; with TSL untracked, it opens
        // 15 s after startedAt by default.
        boolean grace = tslRegistered ? tslFinished : isGraceElapsed(nowMs);

        if (tracker.allReady() && grace) {
            return resolveState(tslRegistered, probe, nowMs);
        }
        // Only reached when not all tasks are ready; failure shows only once every task has
        // finished.
        if (tracker.allFinished() && tracker.anyFailed() && grace) {
            return DisplayState.FAILED_FINAL;
        }
        if (!grace && tracker.othersFinished(StartupReadinessTracker.WarmupTask.TSL)) {
            return DisplayState.LOADING_TSL;
        }
        return DisplayState.LOADING_GENERIC;
    }

    private DisplayState resolveState(boolean tslRegistered, RefreshProbe probe, long nowMs) {
        if (!tslRegistered || probe.isFinished()) {
            return DisplayState.HIDDEN_FINAL;
        }
        // Zero works as the "unset" marker, so the maxWait clock starts the first time this branch
        // runs and is never reset.
        if (firstSeenAt == 0L) {
            firstSeenAt = nowMs;
        }
        // Example: first seen at 10 000 ms with a 1 800 000 ms cap, so it hides from 1 810 000 ms
        // even if the refresh is still running.
        if (nowMs - firstSeenAt >= maxWaitMs) {
            return DisplayState.HIDDEN_FINAL;
        }
        return probe.isRefreshing() ? DisplayState.BACKGROUND_TSL_REFRESH : DisplayState.HIDDEN_PENDING_BG_REFRESH;
    }

    private boolean isGraceElapsed(long nowMs) {
        return nowMs - startedAt >= graceMs;
    }
}
