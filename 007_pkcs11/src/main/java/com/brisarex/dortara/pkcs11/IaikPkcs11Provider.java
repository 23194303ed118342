/*
 * Implements Pkcs11Provider on the IAIK wrapper: the constructor sets a JVM-wide system property,
 * and each getter returns a newly built object.
 */
package com.brisarex.dortara.pkcs11;

public class IaikPkcs11Provider implements Pkcs11Provider {

    public IaikPkcs11Provider() {
        System.setProperty("PKCS11_DISABLE_VERSION_CHECK", "true");
    }

    @Override
    public Pkcs11Utils getPkcs11Utils(String libraryPath) {
        return new IaikPkcs11Utils(libraryPath);
    }

    @Override
    public Pkcs11SignatureTokenFactory getPkcs11SignatureTokenFactory() {
        return new IaikPkcs11SignatureTokenFactory();
    }

}
