/*
 * Supplies slot utilities and the token connection factory that Pkcs11ServiceLoader looks up.
 */
package com.brisarex.dortara.pkcs11;

public interface Pkcs11Provider {
    Pkcs11Utils getPkcs11Utils(String p11pkcs11);

    Pkcs11SignatureTokenFactory getPkcs11SignatureTokenFactory();
}
