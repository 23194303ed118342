/*
 * Signs through the Windows personal certificate store using the SunMSCAPI provider, and Windows
 * itself asks for any PIN. initKeyStore must run before aliases are listed or a signature is made.
 * logout drops the store, so it has to be initialized again afterwards.
 */
package com.brisarex.dortara.webclient.crypto.keystore.impl;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.List;

/**
 * Windows certificate store (Windows-MY through SunMSCAPI); Windows asks for the PIN itself.
 */
public class WindowsKeyStore extends KeyStoreAdapter {

    @Override
    protected void initKeyStore() throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore ks = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
        // Windows-MY is read from the operating system, so no stream or password is passed.
        ks.load(null, null);
        keyStore = ks;
    }

    @Override
    protected List<String> getAliases() throws KeyStoreException {
        return Collections.list(keyStore.aliases());
    }

    @Override
    protected byte[] calculateSignature(PrivateKey privateKeyHandle, byte[] digest) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        // The digest already holds the DigestInfo, so it is signed as raw data.
        Signature signature = Signature.getInstance("NONEwithRSA", keyStore.getProvider());
        // The private key is a handle held by this store's provider, which is why the Signature
        // instance above comes from keyStore.getProvider().
        signature.initSign(privateKeyHandle);
        // NONEwithRSA applies PKCS#1 v1.5 padding to these bytes without hashing them again.
        signature.update(digest);
        return signature.sign();
    }

    @Override
    public void logout() {
        keyStore = null;
    }
}
