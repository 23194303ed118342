// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11.wrapper;

/** The plain PKCS#11 functions; {@link iaik.pkcs.pkcs11.Module#getPKCS11Module()} gives an implementation. */
public interface PKCS11 {

  void C_Initialize(Object initArgs, boolean useUtf8) throws PKCS11Exception;

  long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception;

  long C_OpenSession(long slotId, long flags, Object application, Object notify) throws PKCS11Exception;

  void C_Login(long session, long userType, char[] pin, boolean useUtf8) throws PKCS11Exception;

  void C_Logout(long session) throws PKCS11Exception;

  void C_Finalize(Object reserved) throws PKCS11Exception;
}
