/*
 * Runs in the background to open the key store for the token described by a driver model and
 * return the signing certificates that pass the given filter, keyed by String. Progress is set to
 * 0 before any work and to 1 in the finally block, so the bar completes whether a result is
 * returned or an error is caught. Instead of throwing, call() turns each failure into a fresh
 * empty map plus a localized message picked by exception type. An empty result therefore means
 * either that no certificate matched or that something failed, and the message says which.
 */
package com.brisarex.dortara.webclient.ui.main;

import com.brisarex.dortara.webclient.AppResources;
import com.brisarex.dortara.webclient.crypto.exceptions.InvalidPinException;
import com.brisarex.dortara.webclient.crypto.exceptions.LockedPinException;
import com.brisarex.dortara.webclient.crypto.keystore.KeyStoreInstance;
import com.brisarex.dortara.webclient.models.CertificateFilterModel;
import com.brisarex.dortara.webclient.models.drivermodel.DriverModel;
import com.brisarex.dortara.webclient.ui.TaskDecorator;
import com.brisarex.dortara.x509.CertificateHolder;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.ProviderException;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

class ReadCertificatesTask extends TaskDecorator<Map<String, CertificateHolder>> {

    private static final XLogger log = XLoggerFactory.getXLogger(ReadCertificatesTask.class.getName());

    /**
     * Fetched once in the constructor; every user message below is looked up from it by key.
     */
    private final ResourceBundle resourceBundle;
    private final DriverModel driverModel;
    private final CertificateFilterModel certificateFilter;

    public ReadCertificatesTask(DriverModel driverModel, CertificateFilterModel certificateFilter) {
        log.info("ReadCertificatesTask");
        this.certificateFilter = certificateFilter;
        this.driverModel = driverModel;
        this.resourceBundle = AppResources.getResources();
    }

    @Override
    protected Map<String, CertificateHolder> call() {
        try {
            updateProgress(0.0, 1.0);
            updateMessage(MainController.msg_type.info, resourceBundle.getString("certificatesLoadingMessage"));

            // Jedna funkcia ktora otvori KeyStore na token.
            KeyStoreInstance.init(driverModel);

            Map<String, CertificateHolder> certificates = KeyStoreInstance.findSigningCertificates(certificateFilter);
            // Finding nothing is not treated as an error: a warning is shown, but the same empty
            // map is returned that the error paths return.
            if (certificates.isEmpty()) {
                log.info("No certificates found for driver: {} {}", driverModel.getName(), driverModel.getDllPath());
                updateMessage(MainController.msg_type.warning, resourceBundle.getString("noCertificatesFound"));
            } else {
                log.info("Found {} certificates for driver: {} {}", certificates.size(), driverModel.getName(), driverModel.getDllPath());
            }
            return certificates;
        } catch (LockedPinException ex) {
            log.error("Zablokovany PIN", ex);
            updateMessage(MainController.msg_type.warning, resourceBundle.getString("error_lockedPin"));
            return Maps.newHashMap();
        } catch (InvalidPinException ex) {
            log.error("Nespravny PIN", ex);
            updateMessage(MainController.msg_type.warning, resourceBundle.getString("error_incorrectPin"));
            return Maps.newHashMap();
        } catch (ProviderException ex) {
            log.error("Searching certificates", ex);
            updateMessage(MainController.msg_type.error, resourceBundle.getString("driverNotConnected"));
            return Maps.newHashMap();
        } catch (IOException ex) {
            log.error("Searching certificates", ex);
            // The null check guards contains(); only a message containing that phrase counts as a
            // wrong PIN, and any other IOException, including one with no message, is reported as
            // an unusable PKCS#11 library.
            if (ex.getMessage() != null && ex.getMessage().contains("keystore password was incorrect")) {
                updateMessage(MainController.msg_type.error, resourceBundle.getString("error_incorrectPin"));
            } else {
                updateMessage(MainController.msg_type.warning, resourceBundle.getString("error_badPkcs11Library"));
            }
            return Maps.newHashMap();
        } catch (KeyStoreException ex) {
            log.error("Searching certificates", ex);
            // Checks three causes deep, with each level null-checked so a shorter chain falls
            // through to the general device error. For example, KeyStoreException → A → B → C,
            // where C's message is exactly "CKR_PIN_INCORRECT", gives the incorrect-PIN message; a
            // chain only two causes deep does not.
            if (ex.getCause() != null && ex.getCause().getCause() != null && ex.getCause().getCause().getCause() != null && "CKR_PIN_INCORRECT".equals(ex.getCause().getCause().getCause().getMessage())) {
                updateMessage(MainController.msg_type.error, resourceBundle.getString("error_incorrectPin"));
            } else {
                updateMessage(MainController.msg_type.warning, resourceBundle.getString("error_deviceGeneralError"));
            }
            return Maps.newHashMap();
        } catch (Throwable ex) {
            log.error("Searching certificates", ex);
            updateMessage(MainController.msg_type.warning, resourceBundle.getString("selectCertificateError"));
            return Maps.newHashMap();
        } finally {
            updateProgress(1.0, 1.0);
        }
    }

}
