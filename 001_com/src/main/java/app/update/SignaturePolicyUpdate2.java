/*
 * Reorders signature policies through SettingsUpdateHelper, then replaces the user's sign device
 * list with the list from the bundled default preferences and saves once.
 */
package app.update;

import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.projectversions.updates.UpdateScript;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignaturePolicyUpdate2 implements UpdateScript {
    private final static Logger logger = LogManager.getLogger(SignaturePolicyUpdate2.class);

    @Override
    public void runUpdate() {
        logger.entry();

        importSignaturePolicies();
        copySignDevices();

        logger.exit();
    }

    private void importSignaturePolicies() {
        // Removing first means the next setPolicy finds no match, unless a second matching entry
        // exists, and re-imports the policy from resources at position 0.
        SettingsUpdateHelper.removePolicy("20210330000000zsignaturepolicy.der");
        SettingsUpdateHelper.setPolicy("20210330000000zsignaturepolicy.der",0);
        SettingsUpdateHelper.setPolicy("20210330000000zsignaturepolicy-old.der",1);
    }

    private void copySignDevices() {
        final UserPreferences newPrefs = SettingsUpdateHelper.loadUserPreferences();
        // Clear followed by addAll makes the device list an exact copy of the defaults, dropping
        // any devices the user had added.
        AppSettingsAccessor.getUserPreferences().getCommonSettings().getSignDevices().clear();
        AppSettingsAccessor.getUserPreferences().getCommonSettings().getSignDevices().addAll(newPrefs.getCommonSettings().getSignDevices());
        AppSettingsAccessor.saveUserPreferences();
    }
}
