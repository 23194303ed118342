/*
 * Sets the user-preference batch-sign refresh interval to a fixed value and saves the preferences,
 * with entry and exit trace logging around the single call.
 */
package app.update;

import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.projectversions.updates.UpdateScript;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BatchSignRefreshIntervalUpdate implements UpdateScript {
    private final static Logger logger = LogManager.getLogger(BatchSignRefreshIntervalUpdate.class);

    @Override
    public void runUpdate() {
        logger.entry();

        setRefreshInterval();

        logger.exit();
    }

    private void setRefreshInterval() {
        AppSettingsAccessor.getUserPreferences().setQmobileBatchSignRefreshInterval(5 * 60);
        // Without this save the new value stays in the preferences object and is not written out
        // by this step.
        AppSettingsAccessor.saveUserPreferences();
    }
}
