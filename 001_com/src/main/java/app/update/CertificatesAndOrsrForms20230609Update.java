/*
 * Imports two bundled DER certificates from resource paths, then installs one trusted form
 * package, always in that order. Neither step is wrapped in a catch, so an unchecked exception
 * from the certificate import stops the form install.
 */
package app.update;

import com.brisarex.dortara.app.utils.AppSetup;
import com.brisarex.dortara.app.utils.CertUtils;
import com.brisarex.dortara.projectversions.updates.UpdateScript;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CertificatesAndOrsrForms20230609Update implements UpdateScript {
    private final static Logger logger = LogManager.getLogger(CertificatesAndOrsrForms20230609Update.class);

    @Override
    public void runUpdate() {
        logger.entry();

        installCertificates();

        importForm();

        logger.exit();
    }

    private void installCertificates() {
        // Classpath-relative certificate resources, handed together to the bulk importer.
        List<String> certs = ImmutableList.of(
                "security/certificates/qcask22_rsa.der",
                "security/certificates/rca22_rsa.der");
        CertUtils.importBundledCertificates(certs);
    }

    private static void importForm() {
        AppSetup.installTrustedForm("formulare_orsr_2023_06_09.qtf");
    }

}
