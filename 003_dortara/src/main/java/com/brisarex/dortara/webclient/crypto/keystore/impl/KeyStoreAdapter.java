/*
 * Base for key store backends whose subclasses load the KeyStore, list its aliases and compute the
 * raw signature. Certificate search and verification load the store lazily on first use. Signing
 * goes through verifyCertificate first, so the store is loaded and the alias is checked against
 * the expected certificate bytes before the private key is fetched and handed to
 * calculateSignature.
 */
package com.brisarex.dortara.webclient.crypto.keystore.impl;

import com.brisarex.dortara.webclient.crypto.DortaRaUtils;
import com.brisarex.dortara.webclient.crypto.exceptions.CertificateMismatchException;
import com.brisarex.dortara.webclient.crypto.exceptions.DeviceSourceNotFoundException;
import com.brisarex.dortara.webclient.crypto.exceptions.InvalidPinException;
import com.brisarex.dortara.webclient.crypto.exceptions.LockedPinException;
import com.brisarex.dortara.webclient.crypto.keystore.ESignerKeyStore;
import com.brisarex.dortara.webclient.models.CertificateFilterModel;
import com.brisarex.dortara.x509.CertificateHolder;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.util.encoders.Hex;
import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class KeyStoreAdapter implements ESignerKeyStore {
    private static final XLogger log = XLoggerFactory.getXLogger(KeyStoreAdapter.class);

    /**
     * Set by the subclass in initKeyStore; null means not yet loaded and triggers loading in
     * findSigningCertificates and verifyCertificate.
     */
    protected KeyStore keyStore = null;

    protected abstract void initKeyStore() throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException, InvalidPinException, LockedPinException;

    protected abstract List<String> getAliases() throws KeyStoreException, InvalidPinException, LockedPinException;

    protected abstract byte[] calculateSignature(PrivateKey privateKeyHandle, byte[] digest) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, InvalidPinException, LockedPinException;

    @Override
    public Map<String, CertificateHolder> findSigningCertificates(CertificateFilterModel certificateFilter) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException, InvalidPinException, LockedPinException {
        if (keyStore == null) {
            initKeyStore();
        }

        log.info("Finding signing certificates...");

        // One timestamp for the whole scan, so every certificate is checked for validity at the
        // same instant.
        Date now = new Date();
        // LinkedHashMap keeps the order in which getAliases returned the matching aliases; an
        // empty map means no alias passed the filters.
        final LinkedHashMap<String, CertificateHolder> allCertificates = new LinkedHashMap<>();
        getAliases().forEach(alias -> {
            try {
                // Any failure for one alias, including a NullPointerException from a missing
                // certificate here, is caught below and only skips that alias.
                Certificate cert = keyStore.getCertificate(alias);
                CertificateHolder holder = new CertificateHolder(cert.getEncoded());

                // Each check below returns from the lambda, which drops the current alias and
                // moves on to the next one.
                if (certificateFilter.getFlagQc()) {
                    if (!DortaRaUtils.hasQcFlag(holder)) return;
                }

                if (certificateFilter.getFlagQscd()) {
                    if (!DortaRaUtils.hasQscdFlag(holder)) return;
                }

                // A null or empty identifier disables this filter. The comparison ignores case, so
                // a filter value of "AB12" matches a certificate whose identifier bytes 0xAB 0x12
                // hex-encode to "ab12".
                if (certificateFilter.getAuthorityKeyIdentifier() != null && !certificateFilter.getAuthorityKeyIdentifier().isEmpty()) {
                    String actualAuthKeyId = Hex.toHexString(holder.getAuthorityKeyIdentifierValue());
                    if (!certificateFilter.getAuthorityKeyIdentifier().equalsIgnoreCase(actualAuthKeyId)) {
                        return;
                    }
                }

                // After the optional filters, only end-entity signing certificates that are valid
                // at now are kept.
                if (!DortaRaUtils.isSigningCertificate(holder)) return;
                if (holder.getCertificateType().isCa()) return;
                if (!holder.toX509CertificateHolder().isValidOn(now)) {
                    log.warn("Excluding certificate because is not valid at time. Certificate {}", holder.toString());
                    return;
                }
                allCertificates.put(alias, holder);
            } catch (Exception e) {
                log.error("Error durring findSigningCertificates: ", e);
            }
        });
        return allCertificates;
    }

    @Override
    public void verifyCertificate(String alias, byte[] expectedCertificate) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException, InvalidPinException, LockedPinException {
        if (keyStore == null) {
            initKeyStore();
        }
        Certificate cert = keyStore.getCertificate(alias);
        // Compares the whole encoded certificate byte for byte; an alias that no longer has a
        // certificate counts as a mismatch too.
        if (cert == null || !Arrays.equals(cert.getEncoded(), expectedCertificate)) {
            log.error("Certifikat pod aliasom '{}' sa nezhoduje s certifikatom vybranym na podpis. Karta bola pravdepodobne vymenena.", alias);
            throw new CertificateMismatchException("Certifikat pod aliasom '" + alias + "' sa nezhoduje s ocakavanym certifikatom.");
        }
    }

    @Override
    public byte[] sign(String alias, byte[] digest, byte[] expectedCertificate) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, InvalidKeyException, SignatureException, NoSuchProviderException, CertificateException, DeviceSourceNotFoundException, IOException, InvalidPinException, LockedPinException {
        log.info("Digest to sign: {}", Base64.getEncoder().encodeToString(digest));

        // Runs before the key lookup: it loads the store if needed and fails with
        // CertificateMismatchException when the alias no longer holds the certificate the caller
        // chose.
        verifyCertificate(alias, expectedCertificate);

        // Fetched with a null password; a null result, as for an alias without a key entry, ends
        // with DeviceSourceNotFoundException.
        PrivateKey privateKeyHandle = (PrivateKey) keyStore.getKey(alias, null);

        if (privateKeyHandle == null) {
            log.error("Could not find private key. Alias: {}", alias);
            throw new DeviceSourceNotFoundException();
        }

        return calculateSignature(privateKeyHandle, digest);
    }
}
