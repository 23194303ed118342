/*
 * Finds a Pkcs11Provider registered through java.util.ServiceLoader, caches it in a static field,
 * and forwards both static lookups to it.
 */
package com.brisarex.dortara.pkcs11;

import java.util.Iterator;
import java.util.ServiceLoader;

public class Pkcs11ServiceLoader {

    private static Pkcs11Provider implementationFactory = null;

    /**
     * Synchronized so that concurrent first calls load the provider only once. When no provider is
     * found nothing is cached, so each later call searches again and throws again.
     */
    private synchronized static Pkcs11Provider getImplementationFactory() {
        if (implementationFactory == null) {
            ServiceLoader<Pkcs11Provider> pkcs11Providers = ServiceLoader.load(Pkcs11Provider.class);
            Iterator<Pkcs11Provider> it = pkcs11Providers.iterator();
            if (it.hasNext()) {
                // Only the first provider in iteration order is kept, and any others are ignored.
                implementationFactory = it.next();
            } else {
                throw new RuntimeException("No implementation found for " + Pkcs11Provider.class.getSimpleName() +
                        ". Please add any implementation to the class path");
            }
        }
        return implementationFactory;
    }

    public static Pkcs11Utils getPkcs11Utils(String p11pkcs11) {
        return getImplementationFactory().getPkcs11Utils(p11pkcs11);
    }

    public static Pkcs11SignatureTokenFactory getPkcs11TokenConnectionFactory() {
        return getImplementationFactory().getPkcs11SignatureTokenFactory();
    }

}
