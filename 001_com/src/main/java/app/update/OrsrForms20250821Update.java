/*
 * Installs one bundled form package as a trusted form; only the package file name distinguishes
 * this step from the other form-update steps.
 */
package app.update;

import com.brisarex.dortara.app.utils.AppSetup;
import com.brisarex.dortara.projectversions.updates.UpdateScript;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OrsrForms20250821Update implements UpdateScript {
    private final static Logger logger = LogManager.getLogger(OrsrForms20250821Update.class);

    @Override
    public void runUpdate() {
        logger.entry();

        importForm();

        logger.exit();
    }

    private static void importForm() {
        AppSetup.installTrustedForm("formulare_orsr_2025_08_21.qtf");
    }

}
