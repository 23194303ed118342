package com.brisarex.dortara.pkcs11;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;

public interface Pkcs11SignatureTokenFactory {

    /**
     * Opens a connection to the token in the given library, group and slot, with login handled by
     * the supplied manager.
     */
    BrisarexPkcs11SignatureToken getPkcs11TokenConnection(String pkcs11Lib, int group, int slot, Properties properties, Pkcs11TokenLoginManager p11TokenLoginManager);

    /**
     * Returns null unless overridden; callers must handle a missing keystore.
     */
    default KeyStore getExistingCardKeyStore(char[] pin) {
        return null;
    }

    /**
     * Returns a private key that can be used for TLS signing.
     * <p>
     * By default, the method returns the key provided by the keystore unchanged. Implementations
     * can override this method to wrap or replace the key.
     *
     * @param key         private key obtained from the token keystore
     * @param certificate certificate associated with the key
     * @return key instance to be used for TLS
     */
    default PrivateKey makeTlsUsableKey(PrivateKey key, X509Certificate certificate) {
        // Default passes the key through unchanged.
        return key;
    }
}
