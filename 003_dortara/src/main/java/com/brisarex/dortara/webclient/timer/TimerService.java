/*
 * Holds one lazily created java.util.Timer shared by the session-expiry and card-watchdog tasks. A
 * Timer runs tasks one after another on its single thread, so a watchdog blocked in its card wait
 * delays any expiry task that is due. After close() the timer is gone, and both schedule methods
 * only log an error.
 */
package com.brisarex.dortara.webclient.timer;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TimerService implements AutoCloseable {
    private final int SIGN_SESSION_TIMEOUT = 180000; // 3 min

    private final static XLogger log = XLoggerFactory.getXLogger(TimerService.class);
    private static TimerService instance;

    private Timer timer;
    /**
     * Remembers each expiry task handed in so cancelExpireSignSessionTasks can cancel them all;
     * cancelling one that has already run is harmless.
     */
    private final List<TimerTask> expireSignSessionTasks = new LinkedList<>();

    public TimerService() {
        // Timer(String) starts a non-daemon thread, so it keeps the JVM alive until close()
        // cancels it.
        timer = new Timer("DortaRa tasks timer");
    }

    public static TimerService getInstance() {
        if (instance == null) {
            instance = new TimerService();
        }
        return instance;
    }

    public void scheduleExpireSignSession(SessionExpiredTimerTask task) {
        if (timer != null) {
            expireSignSessionTasks.add(task);

            timer.schedule(task, SIGN_SESSION_TIMEOUT);
            log.debug("SessionExpiredTimerTask scheduled at {}", new Date(task.scheduledExecutionTime()));
        } else {
            log.error("Could not schedule SessionExpiredTimerTask. Timer is already null");
        }
    }

    public void cancelExpireSignSessionTasks(){
        expireSignSessionTasks.forEach(t -> t.cancel());
    }

    public void scheduleCardStateWatchDog(CardStateWatchDogTask task, int delay) {
        if (timer != null) {
            timer.schedule(task, delay);
            log.debug("CardStateWatchDogTask scheduled at {}", new Date(task.scheduledExecutionTime()));
        } else {
            log.error("Could not schedule CardStateWatchDogTask. Timer is already null");
        }
    }

    @Override
    public void close() throws Exception {
        if (timer != null){
            timer.cancel();
        }
        timer = null;
    }
}
