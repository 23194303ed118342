/*
 * Installs a single form package as a trusted form via the shared install helper, logging trace
 * entry and exit around the call and adding no handling of its own.
 */
package app.update;

import com.brisarex.dortara.app.utils.AppSetup;
import com.brisarex.dortara.projectversions.updates.UpdateScript;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OrsrForms20241021Update implements UpdateScript {
    private final static Logger logger = LogManager.getLogger(OrsrForms20241021Update.class);

    @Override
    public void runUpdate() {
        logger.entry();

        importForm();

        logger.exit();
    }

    private static void importForm() {
        AppSetup.installTrustedForm("formulare_orsr_2024_10_21.qtf");
    }

}
