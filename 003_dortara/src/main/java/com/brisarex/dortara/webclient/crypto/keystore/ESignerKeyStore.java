/*
 * Contract for a signing key store. It covers four steps: listing signing certificates that pass a
 * filter, signing a digest with the key under an alias, checking the certificate under an alias,
 * and logging out. KeyStoreFactory returns a WindowsKeyStore or a P11KeyStore for a driver model.
 * KeyStoreInstance forwards its static calls to one held implementation. Most methods declare the
 * PIN exceptions, so callers must handle both an invalid and a locked PIN.
 */
package com.brisarex.dortara.webclient.crypto.keystore;

import com.brisarex.dortara.webclient.crypto.exceptions.DeviceSourceNotFoundException;
import com.brisarex.dortara.webclient.crypto.exceptions.InvalidPinException;
import com.brisarex.dortara.webclient.crypto.exceptions.LockedPinException;
import com.brisarex.dortara.webclient.models.CertificateFilterModel;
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

public interface ESignerKeyStore {

    /**
     * Metoda hlada podpisove certifikaty v ESignerKeyStore podla filtra a vracia ich.
     *
     * @return - map<alias, certificate>
     */
    Map<String, CertificateHolder> findSigningCertificates(final CertificateFilterModel certificateFilter) throws KeyStoreException, NoSuchProviderException,
            NoSuchAlgorithmException, CertificateException, IOException, InvalidPinException, LockedPinException;

    /**
     * Metoda podpise digest klucom pod danym aliasom a vracia vypocitany podpis.
     *
     * @param alias               - alias
     * @param digest              - digest
     * @param expectedCertificate - ocakavany certifikat
     * @return vypocitany podpis
     */
    byte[] sign(String alias, byte[] digest, byte[] expectedCertificate) throws UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException, InvalidKeyException,
            SignatureException, NoSuchProviderException, CertificateException, DeviceSourceNotFoundException, IOException, InvalidPinException, LockedPinException;

    /**
     * Nothing is returned, so a caller learns the outcome only from the declared exceptions.
     */
    void verifyCertificate(String alias, byte[] expectedCertificate)
            throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException, InvalidPinException, LockedPinException;

    /**
     * Declares no checked exceptions, so KeyStoreInstance.logout calls it without a try block.
     * init still catches any runtime failure from it.
     */
    void logout();

}
