/*
 * Installs four form packages as trusted forms, one call each, in a fixed order. There is no error
 * handling here, so an unchecked exception from one install skips the rest.
 */
package app.update;

import com.brisarex.dortara.app.utils.AppSetup;
import com.brisarex.dortara.projectversions.updates.UpdateScript;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NoticeTemplatesUpdate implements UpdateScript {
    private final static Logger logger = LogManager.getLogger(NoticeTemplatesUpdate.class);

    @Override
    public void runUpdate() {
        logger.entry();

        sendNoticeTemplates();

        logger.exit();
    }

    private void sendNoticeTemplates() {
        AppSetup.installTrustedForm("42156424.UradnyList.sk.zip");
        AppSetup.installTrustedForm("42156424.UradnyListDoVlastnychRuk.sk.zip");
        AppSetup.installTrustedForm("42156424.RozhodnutieDoVlastnychRuk.sk.zip");
        AppSetup.installTrustedForm("42156424.RozhodnutieOpakovaneListinneDorucenie.sk.zip");
    }
}
