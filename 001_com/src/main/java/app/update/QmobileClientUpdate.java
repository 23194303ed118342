/*
 * Writes a fixed client id and realm path into the user preferences, then saves once after both
 * setters.
 */
package app.update;

import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.projectversions.updates.UpdateScript;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QmobileClientUpdate implements UpdateScript {
    private final static Logger logger = LogManager.getLogger(QmobileClientUpdate.class);

    @Override
    public void runUpdate() {
        logger.entry();

        setQmobileClient();

        logger.exit();
    }

    private void setQmobileClient() {
        // Both setters modify this one preferences object, which the single save below then
        // writes.
        UserPreferences userPrefs = AppSettingsAccessor.getUserPreferences();
        userPrefs.setQmobileClientId("YOUR_CLIENT_ID");
        userPrefs.setQmobileRealm("/realms/dortara_realm");
        AppSettingsAccessor.saveUserPreferences();
    }
}
