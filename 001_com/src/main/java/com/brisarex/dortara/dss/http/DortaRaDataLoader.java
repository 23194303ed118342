/*
 * Extends the Commons HTTP data loader so that a keystore supplied by the caller is used as the
 * SSL keystore instead of the one the superclass would load.
 */
package com.brisarex.dortara.dss.http;

import eu.europa.esig.dss.service.http.commons.CommonsDataLoader;
import eu.europa.esig.dss.spi.DSSSecurityProvider;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;

public class DortaRaDataLoader extends CommonsDataLoader {

    protected KeyStore keyStore = null;

    public DortaRaDataLoader() {
        super();
    }

    public DortaRaDataLoader(String agentString) {
        super(agentString);
    }

    public void setSslKeystore(KeyStore keyStore) {
        // The keystore's type is also recorded in the superclass; a null keystore fails at
        // getType().
        this.keyStore = keyStore;
        setSslKeystoreType(keyStore.getType());
    }

    @Override
    protected KeyStore getSSLKeyStore() throws IOException, GeneralSecurityException {
        // A keystore set through setSslKeystore takes precedence; otherwise the superclass result
        // is returned unchanged.
        if (keyStore != null) {
            return keyStore;
        }

        KeyStore defaultKeyStore = super.getSSLKeyStore();

        if (defaultKeyStore != null) {
            Provider provider = defaultKeyStore.getProvider();
            Provider defaultProvider = DSSSecurityProvider.getSecurityProvider();
        }

        return defaultKeyStore;
    }

}
