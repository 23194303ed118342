/*
 * Wraps a key store built from a driver model and adds a one-shot recovery: each operation is
 * delegated to the current ESignerKeyStore, and when it fails in a way that may mean a stale token
 * or lost device, the proxy logs out, rebuilds the store through KeyStoreFactory and repeats the
 * call once. PIN errors, certificate mismatches and cancelled signing pass straight through and
 * are never retried. The constructor creates the store, logout sets it to null and init replaces
 * it, so a rebuild is always logout followed by init.
 */
package com.brisarex.dortara.webclient.crypto.keystore;

import com.brisarex.dortara.webclient.crypto.exceptions.CertificateMismatchException;
import com.brisarex.dortara.webclient.crypto.exceptions.DeviceSourceNotFoundException;
import com.brisarex.dortara.webclient.crypto.exceptions.InvalidPinException;
import com.brisarex.dortara.webclient.crypto.exceptions.LockedPinException;
import com.brisarex.dortara.webclient.crypto.exceptions.SigningCancelledException;
import com.brisarex.dortara.webclient.crypto.keystore.impl.P11KeyStore;
import com.brisarex.dortara.webclient.models.CertificateFilterModel;
import com.brisarex.dortara.webclient.models.drivermodel.DriverModel;
import com.brisarex.dortara.webclient.utils.MeasuredCallableDecorator;
import com.brisarex.dortara.x509.CertificateHolder;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Map;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class KeyStoreProxy implements ESignerKeyStore {

    private static final XLogger log = XLoggerFactory.getXLogger(KeyStoreProxy.class);

    private final DriverModel driverModel;

    /**
     * Current delegate; null after logout until init runs again. A call made while it is null
     * fails with a NullPointerException, which in findSigningCertificates and verifyCertificate
     * lands in the generic catch and triggers a rebuild and retry.
     */
    private ESignerKeyStore keyStore = null;

    public KeyStoreProxy(DriverModel driver) {
        driverModel = driver;

        init();
    }

    /**
     * Builds a fresh store for the same driver through MeasuredCallableDecorator under a label; it
     * overwrites the field without logging out the previous store, so callers release that store
     * first.
     */
    private void init() {
        keyStore = MeasuredCallableDecorator.runMeasuredUnchecked(() -> KeyStoreFactory.createKeyStore(driverModel), "inicializacia key store");
    }

    @Override
    public Map<String, CertificateHolder> findSigningCertificates(CertificateFilterModel certificateFilter) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException, InvalidPinException, LockedPinException {
        try {
            return keyStore.findSigningCertificates(certificateFilter);
        } catch (InvalidPinException | LockedPinException e) {
            throw e;
        } catch (ProviderException e) {
            if (!P11KeyStore.indicatesStaleToken(e)) {
                throw e;
            }
            log.warn("Token je po zmene karty neplatný, vykoná sa reinicializácia a požadovaná operácia sa zopakuje.", e);
            logout();
            init();
            // The retry runs once and outside any try, so a second failure goes to the caller.
            return keyStore.findSigningCertificates(certificateFilter);
        } catch (Exception e) {
            log.warn("Prístup k podpisovaciemu zariadeniu zlyhal, vykoná sa reinicializácia a požadovaná operácia sa zopakuje.", e);
            logout();
            init();
            return keyStore.findSigningCertificates(certificateFilter);
        }
    }

    @Override
    public void verifyCertificate(String alias, byte[] expectedCertificate) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException, InvalidPinException, LockedPinException {
        try {
            keyStore.verifyCertificate(alias, expectedCertificate);
        } catch (InvalidPinException | LockedPinException | CertificateMismatchException e) {
            throw e;
        } catch (ProviderException e) {
            if (!P11KeyStore.indicatesStaleToken(e)) {
                throw e;
            }
            log.warn("Token je po zmene karty neplatný, vykoná sa reinicializácia a požadovaná operácia sa zopakuje.", e);
            logout();
            init();
            keyStore.verifyCertificate(alias, expectedCertificate);
        } catch (Exception e) {
            log.warn("Prístup k podpisovaciemu zariadeniu zlyhal, vykoná sa reinicializácia a požadovaná operácia sa zopakuje.", e);
            logout();
            init();
            keyStore.verifyCertificate(alias, expectedCertificate);
        }
    }

    @Override
    public byte[] sign(String alias, byte[] digest, byte[] expectedCertificate) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, InvalidKeyException, SignatureException, NoSuchProviderException, CertificateException, DeviceSourceNotFoundException, IOException, InvalidPinException, LockedPinException {
        // The inner try repeats the retry scheme of the other methods and also passes
        // SigningCancelledException through; the outer try only sorts whatever escapes into the
        // declared types.
        try {
            try {
                return MeasuredCallableDecorator.runMeasured(() -> keyStore.sign(alias, digest, expectedCertificate), "podpisovanie");
            } catch (InvalidPinException | LockedPinException | CertificateMismatchException | SigningCancelledException e) {
                throw e;
            } catch (ProviderException e) {
                if (!P11KeyStore.indicatesStaleToken(e)) {
                    throw e;
                }
                log.warn("Token je po zmene karty neplatný, vykoná sa reinicializácia a podpis sa zopakuje.", e);
                logout();
                init();
                return MeasuredCallableDecorator.runMeasured(() -> keyStore.sign(alias, digest, expectedCertificate), "podpisovanie");
            } catch (Exception e) {
                log.warn("Prístup k podpisovaciemu zariadeniu zlyhal, vykoná sa reinicializácia a požadovaná operácia sa zopakuje.", e);
                logout();
                init();
                return MeasuredCallableDecorator.runMeasured(() -> keyStore.sign(alias, digest, expectedCertificate), "podpisovanie");
            }
        } catch (ProviderException e) {
            throw e;
        } catch (InvalidPinException | LockedPinException | UnrecoverableKeyException | NoSuchAlgorithmException | KeyStoreException | InvalidKeyException | SignatureException | NoSuchProviderException | CertificateException | DeviceSourceNotFoundException | IOException e) {
            throw e;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void logout() {
        // A second call does nothing because the field is already null; a failing delegate logout
        // is only logged, and the finally block drops the delegate either way so init can replace
        // it.
        if (keyStore != null) {
            try {
                keyStore.logout();
            } catch (Exception e) {
                log.warn("Chyba pocas keyStore.logout().", e);
            } finally {
                keyStore = null;
            }
        }
    }
}
