// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.wrapper.JdkPKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11;

/** A PKCS#11 library, handed on to the JDK's PKCS#11 wrapper (see {@link JdkPKCS11}). */
public class Module {

  private final JdkPKCS11 pkcs11;

  protected Module(JdkPKCS11 pkcs11) {
    this.pkcs11 = pkcs11;
  }

  /**
   * Loads the library without initializing it; the JDK loads each path once per JVM. The flag is not used here.
   * A missing path is refused here: the JDK's wrapper would hand null on to the native loader.
   */
  public static Module getInstance(String pkcs11ModulePath, boolean useUtf8) throws TokenException {
    if (pkcs11ModulePath == null) {
      throw new TokenException("No PKCS#11 module path given", null);
    }
    return new Module(JdkPKCS11.getInstance(pkcs11ModulePath));
  }

  public PKCS11 getPKCS11Module() {
    return pkcs11;
  }

  /** C_Initialize; a library already initialized in this process gives CKR_CRYPTOKI_ALREADY_INITIALIZED. */
  public void initialize(Object initArgs) throws TokenException {
    pkcs11.C_Initialize(initArgs, true);
  }

  public Info getInfo() throws TokenException {
    return new Info(pkcs11.call("C_GetInfo").toString());
  }

  public Slot[] getSlotList(boolean tokenPresent) throws TokenException {
    long[] slotIds = pkcs11.C_GetSlotList(tokenPresent);
    Slot[] slots = new Slot[slotIds.length];
    for (int i = 0; i < slotIds.length; i++) {
      slots[i] = new Slot(this, slotIds[i]);
    }
    return slots;
  }

  /** C_Finalize: ends the use of the library for the whole process, including SunPKCS11 providers on it. */
  public void finalize(Object reserved) throws TokenException {
    pkcs11.C_Finalize(reserved);
  }
}
