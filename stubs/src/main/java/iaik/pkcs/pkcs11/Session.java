// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.wrapper.PKCS11;

import java.util.concurrent.Callable;

/** A PKCS#11 session; its handle is looked up when first needed. */
public class Session {

  private final PKCS11 pkcs11;
  private final Callable<Long> handle;

  public Session(PKCS11 pkcs11, Callable<Long> handle) {
    this.pkcs11 = pkcs11;
    this.handle = handle;
  }

  /** C_Login on this session, e.g. userType 2 (CKU_CONTEXT_SPECIFIC) between C_SignInit and C_Sign. */
  public void login(long userType, char[] pin) throws TokenException {
    long sessionHandle;
    try {
      sessionHandle = handle.call();
    } catch (Exception e) {
      throw new TokenException("Session handle not available", e);
    }
    pkcs11.C_Login(sessionHandle, userType, pin, false);
  }
}
