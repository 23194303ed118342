// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PrivateKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/** The module, slot and token a provider works on. */
public class TokenManager {

  private final Provider provider;
  private final Provider jdkProvider;
  private final Module module;
  private final Slot slot;

  TokenManager(Provider provider, Provider jdkProvider, Module module, Slot slot) {
    this.provider = provider;
    this.jdkProvider = jdkProvider;
    this.module = module;
    this.slot = slot;
  }

  public Module getModule() {
    return module;
  }

  public Slot getSlot() {
    return slot;
  }

  /** The token in the slot, or null when there is none. */
  public Token getToken() throws TokenException {
    return slot.getToken();
  }

  /**
   * A new key store on the token: the SunPKCS11 "PKCS11" key store, whose private keys come out as
   * {@link IAIKPKCS11PrivateKey}. Loading it with a PIN logs in to the token.
   */
  public KeyStore getKeyStore() throws KeyStoreException {
    final KeyStore jdkKeyStore = KeyStore.getInstance("PKCS11", jdkProvider);
    return new KeyStore(new TokenKeyStoreSpi(jdkKeyStore), provider, "PKCS11") {
    };
  }

  private class TokenKeyStoreSpi extends KeyStoreSpi {

    private final KeyStore jdkKeyStore;

    TokenKeyStoreSpi(KeyStore jdkKeyStore) {
      this.jdkKeyStore = jdkKeyStore;
    }

    @Override
    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
      try {
        Key key = jdkKeyStore.getKey(alias, password);
        return key instanceof PrivateKey ? new IAIKPKCS11PrivateKey((PrivateKey) key, module, slot.getSlotID()) : key;
      } catch (KeyStoreException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
      try {
        return jdkKeyStore.getCertificateChain(alias);
      } catch (KeyStoreException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
      try {
        return jdkKeyStore.getCertificate(alias);
      } catch (KeyStoreException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public Date engineGetCreationDate(String alias) {
      try {
        return jdkKeyStore.getCreationDate(alias);
      } catch (KeyStoreException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
      jdkKeyStore.setKeyEntry(alias, key instanceof IAIKPKCS11PrivateKey ? ((IAIKPKCS11PrivateKey) key).getJdkKey() : key, password, chain);
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
      jdkKeyStore.setKeyEntry(alias, key, chain);
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
      jdkKeyStore.setCertificateEntry(alias, cert);
    }

    @Override
    public void engineDeleteEntry(String alias) throws KeyStoreException {
      jdkKeyStore.deleteEntry(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
      try {
        return jdkKeyStore.aliases();
      } catch (KeyStoreException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public boolean engineContainsAlias(String alias) {
      try {
        return jdkKeyStore.containsAlias(alias);
      } catch (KeyStoreException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public int engineSize() {
      try {
        return jdkKeyStore.size();
      } catch (KeyStoreException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
      try {
        return jdkKeyStore.isKeyEntry(alias);
      } catch (KeyStoreException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
      try {
        return jdkKeyStore.isCertificateEntry(alias);
      } catch (KeyStoreException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
      try {
        return jdkKeyStore.getCertificateAlias(cert);
      } catch (KeyStoreException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
      try {
        jdkKeyStore.store(stream, password);
      } catch (KeyStoreException e) {
        throw new IOException(e);
      }
    }

    /** A wrong PIN is reported with the message CKR_PIN_INCORRECT. */
    @Override
    public void engineLoad(InputStream stream, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException {
      try {
        jdkKeyStore.load(stream, password);
      } catch (IOException e) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
          if (cause.getMessage() != null && cause.getMessage().contains("CKR_PIN_INCORRECT")) {
            throw new IOException("CKR_PIN_INCORRECT", e);
          }
        }
        throw e;
      }
    }
  }
}
