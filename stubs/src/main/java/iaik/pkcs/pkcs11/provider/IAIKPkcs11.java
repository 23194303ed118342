// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Slot;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.provider.signatures.PKCS11Signature;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.security.AuthProvider;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.Signature;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.login.LoginException;

/**
 * PKCS#11 provider for one token, handed on to the JDK's SunPKCS11 provider. Config keys used: PKCS11_NATIVE_MODULE
 * (library path, backslashes doubled), SLOT_ID (a slot id, or "[i]" for the i-th slot holding a token; default
 * "[0]"). A library already initialized in this process is always accepted (MODULE_ALREADY_INITIALIZED=ignore).
 * It offers the Signature algorithms SunPKCS11 has for the token, also "XwithRSAandMGF1" for "XwithRSASSA-PSS" and
 * NONEwithRSA.
 */
public class IAIKPkcs11 extends Provider {

  private static final AtomicInteger INSTANCES = new AtomicInteger();

  private final Provider jdkProvider;
  private final TokenManager tokenManager;

  public IAIKPkcs11(Properties config) {
    super("IAIKPkcs11-" + INSTANCES.incrementAndGet(), "1.0", "PKCS#11 provider on SunPKCS11");
    String library = String.valueOf(config.get("PKCS11_NATIVE_MODULE")).replace("\\\\", "\\");
    String slot = String.valueOf(config.getOrDefault("SLOT_ID", "[0]")).trim();
    try {
      Module module = Module.getInstance(library, false);
      try {
        module.initialize(null);
      } catch (PKCS11Exception e) {
        if (e.getErrorCode() != PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
          throw e;
        }
      }
      long slotId = slot.startsWith("[")
          ? module.getPKCS11Module().C_GetSlotList(true)[Integer.parseInt(slot.substring(1, slot.length() - 1))]
          : Long.parseLong(slot);
      jdkProvider = Security.getProvider("SunPKCS11").configure("--name=" + getName() + "\n"
          + "library=\"" + library.replace("\\", "\\\\").replace("\"", "\\\"") + "\"\n"
          + "slot=" + slotId + "\n");
      tokenManager = new TokenManager(this, jdkProvider, module, new Slot(module, slotId));
    } catch (TokenException e) {
      throw new ProviderException(e);
    }
    for (Service service : jdkProvider.getServices()) {
      if ("Signature".equals(service.getType())) {
        putService(new SignatureService(this, service.getAlgorithm(), service.getAlgorithm()));
        if (service.getAlgorithm().endsWith("withRSASSA-PSS")) {
          putService(new SignatureService(this, service.getAlgorithm().replace("withRSASSA-PSS", "withRSAandMGF1"), service.getAlgorithm()));
        }
      }
    }
    // NONEwithRSA (PKCS#1 v1.5 over the given bytes): the JDK builds it on the SunPKCS11 cipher.
    if (getService("Signature", "NONEwithRSA") == null && jdkProvider.getService("Cipher", "RSA/ECB/PKCS1Padding") != null) {
      putService(new SignatureService(this, "NONEwithRSA", "NONEwithRSA"));
    }
  }

  public TokenManager getTokenManager() {
    return tokenManager;
  }

  /** Removes the provider from java.security.Security and logs out of its token. */
  public static void discardProviderInstance(IAIKPkcs11 provider) {
    Security.removeProvider(provider.getName());
    try {
      ((AuthProvider) provider.jdkProvider).logout();
    } catch (LoginException e) {
      throw new SecurityException(e);
    }
  }

  private static final class SignatureService extends Service {

    private final String jdkAlgorithm;

    SignatureService(IAIKPkcs11 provider, String algorithm, String jdkAlgorithm) {
      super(provider, "Signature", algorithm, PKCS11Signature.class.getName(), null, null);
      this.jdkAlgorithm = jdkAlgorithm;
    }

    @Override
    public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
      IAIKPkcs11 provider = (IAIKPkcs11) getProvider();
      return new PKCS11Signature(Signature.getInstance(jdkAlgorithm, provider.jdkProvider), provider.tokenManager.getModule());
    }
  }
}
