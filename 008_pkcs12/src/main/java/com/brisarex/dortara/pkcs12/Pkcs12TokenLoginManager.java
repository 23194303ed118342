/*
 * Supplies the password protection used both to load the PKCS#12 keystore and unlock its keys.
 */
package com.brisarex.dortara.pkcs12;

import com.brisarex.dortara.pkcs.TokenLoginManager;

import java.security.KeyStore;

public interface Pkcs12TokenLoginManager  extends TokenLoginManager{
	KeyStore.PasswordProtection getUserPin();
}
