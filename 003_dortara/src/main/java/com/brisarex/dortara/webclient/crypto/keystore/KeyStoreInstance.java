/*
 * Process-wide holder for one ESignerKeyStore, wrapped in a KeyStoreProxy, and for the driver
 * model it was made for. init must run before the search, sign and verify calls, which otherwise
 * throw KeyStoreException. Every method is static synchronized, so all calls share the class lock
 * and run one at a time. Calling init again with an equal driver keeps the current store. A
 * different driver logs the old store out first.
 */
package com.brisarex.dortara.webclient.crypto.keystore;

import com.brisarex.dortara.webclient.crypto.exceptions.DeviceSourceNotFoundException;
import com.brisarex.dortara.webclient.crypto.exceptions.InvalidPinException;
import com.brisarex.dortara.webclient.crypto.exceptions.LockedPinException;
import com.brisarex.dortara.webclient.models.CertificateFilterModel;
import com.brisarex.dortara.webclient.models.drivermodel.DriverModel;
import com.brisarex.dortara.x509.CertificateHolder;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Map;
import java.util.Objects;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class KeyStoreInstance {

    private static final XLogger log = XLoggerFactory.getXLogger(KeyStoreInstance.class);

    /**
     * Null until init and again after logout. Each forwarding method checks it before use.
     */
    private static ESignerKeyStore keyStore = null;
    /**
     * Used only by init to decide whether a new driver differs from the current one. Equality
     * follows DriverModel.equals.
     */
    private static DriverModel driverModel = null;

    public static synchronized void init(DriverModel driver) {

        if (keyStore != null) {
            // Same driver: return early so the existing store is reused, not rebuilt.
            if (Objects.equals(driverModel, driver)) {
                return;
            }
            try {
                // A failed logout is only logged. The finally block still clears both fields, so
                // the switch to the new driver goes ahead.
                keyStore.logout();
            } catch (Exception e) {
                log.warn("Chyba pocas logout() pred prepnutim karty: {}", e.getMessage(), e);
            } finally {
                keyStore = null;
                driverModel = null;
            }
        }

        keyStore = new KeyStoreProxy(driver);
        driverModel = driver;
    }

    public static synchronized Map<String, CertificateHolder> findSigningCertificates(final CertificateFilterModel certificateFilter) throws KeyStoreException, NoSuchProviderException,
            NoSuchAlgorithmException, CertificateException, IOException, InvalidPinException, LockedPinException {

        // Guards against calls made before init or after logout.
        if (keyStore == null) {
            throw new KeyStoreException("KeyStore not initialized");
        }

        return keyStore.findSigningCertificates(certificateFilter);
    }

    public static synchronized byte[] sign(String alias, byte[] digest, byte[] expectedCertificate) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException,
            InvalidKeyException, SignatureException, NoSuchProviderException, CertificateException, DeviceSourceNotFoundException, IOException, InvalidPinException, LockedPinException {
        if (keyStore == null) {
            throw new KeyStoreException("KeyStore not initialized");
        }

        return keyStore.sign(alias, digest, expectedCertificate);
    }

    public static synchronized void verifyCertificate(String alias, byte[] expectedCertificate) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException,
            CertificateException, IOException, InvalidPinException, LockedPinException {
        if (keyStore == null) {
            throw new KeyStoreException("KeyStore not initialized");
        }

        keyStore.verifyCertificate(alias, expectedCertificate);
    }

    public static synchronized void logout() {
        if (keyStore != null) {
            // driverModel keeps its old value here. init reads it only when keyStore is non-null,
            // so the next init always builds a new proxy.
            keyStore.logout();

            keyStore = null;
        }
    }

}
