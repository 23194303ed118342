/*
 * Abstract DSS key-store token connection; subclasses supply the underlying KeyStore and report
 * whether authentication uses a protected path.
 */
package com.brisarex.dortara.pkcs11;

import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.token.AbstractKeyStoreTokenConnection;

import java.security.KeyStore;

public abstract class BrisarexPkcs11SignatureToken extends AbstractKeyStoreTokenConnection {
  public abstract KeyStore getKeyStore() throws DSSException;

  public abstract boolean hasProtectedAuthenticationPath();
}
