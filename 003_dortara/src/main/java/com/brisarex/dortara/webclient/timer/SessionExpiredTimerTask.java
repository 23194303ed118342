/*
 * Expires the signing session after the TimerService timeout unless a signing task is still
 * running; in that case it defers expiry by another full timeout and checks again.
 */
package com.brisarex.dortara.webclient.timer;

import com.brisarex.dortara.webclient.AppResources;
import com.brisarex.dortara.webclient.ui.main.MainController;

import java.util.TimerTask;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class SessionExpiredTimerTask extends TimerTask {
    private final static XLogger log = XLoggerFactory.getXLogger(SessionExpiredTimerTask.class);

    private final MainController mainController;

    public SessionExpiredTimerTask(MainController mainController) {
        this.mainController = mainController;
    }

    @Override
    public void run() {
        try {
            if (!mainController.isSigningTaskRunning()) {
                log.info("Signature session expired");
                mainController.onExpire(AppResources.getResources().getString("warn_sessionExpired"), MainController.msg_type.warning);
            } else {
                TimerService.getInstance().scheduleExpireSignSession(new SessionExpiredTimerTask(mainController));
            }
        } catch (Exception ex) {
            // Exceptions are only logged, so none escapes run(), which would cancel the shared
            // java.util.Timer and stop every task on it.
            log.catching(ex);
        }
    }
}
