/*
 * Runs actions while a component is marked busy, either inline or on a SwingWorker thread followed
 * by a callback, and schedules one-shot delayed tasks on a java.util.Timer.
 */
package com.brisarex.dortara.app.utils;

import com.google.common.base.Function;

import java.awt.Component;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BackgroundTaskRunner {
    private static final Logger LOG = LogManager.getLogger(BackgroundTaskRunner.class);

    public static void runWithWaitCursor(Component target, Runnable action) {
        try {
            UiUtils.BusyTracker.beginBusy(target);
            action.run();
        } finally {
            // This is in finally so the busy mark is cleared even when the action throws.
            UiUtils.BusyTracker.endBusy(target);
        }
    }

    public static void runInBackground(Component target, Runnable action, Function callback) {
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                try {
                    BackgroundTaskRunner.runWithWaitCursor(target, action);
                } catch (Throwable th) {
                    // Failures are logged and shown to the user rather than propagating out of the
                    // worker.
                    LOG.error(th.getMessage(), th);
                    ErrorReporter.showError(target, th);
                }
                return null;
            }

            @Override
            protected void done() {
                try {
                    // done runs on the event dispatch thread after doInBackground, whether or not
                    // the action failed, and the callback always receives null.
                    callback.apply(null);
                } catch (Throwable e) {
                    LOG.error(e.getMessage(), e);
                    ErrorReporter.showError(target, e);
                }
            }
        }.execute();
    }

    public static Timer schedule(int delayMs, Runnable task) {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        };
        timer.schedule(timerTask, delayMs);
        // The timer is returned so the caller can cancel the task before the delay elapses.
        return timer;
    }
}
