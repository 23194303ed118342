/*
 * Extends the login manager with PIN retrieval for user and context-specific logins, and with a
 * context-specific login support check per library.
 */
package com.brisarex.dortara.pkcs11;

import com.brisarex.dortara.pkcs.TokenLoginManager;

import java.security.KeyStore;

public interface Pkcs11TokenLoginManager extends TokenLoginManager {

  KeyStore.PasswordProtection getCkuUserPin(boolean combinePinToSign);

  KeyStore.PasswordProtection getCkuContextSpecificPin(boolean combinePinToSign);

  boolean isSupportedContextSpecificLogin(LibraryPath p11pkcs11, boolean optional);
}
