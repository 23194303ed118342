// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.wrapper.JdkPKCS11;

/** A token's CK_TOKEN_INFO. */
public class TokenInfo {

  private static final long CKF_USER_PIN_INITIALIZED = 0x00000008L;
  private static final long CKF_PROTECTED_AUTHENTICATION_PATH = 0x00000100L;
  private static final long CKF_TOKEN_INITIALIZED = 0x00000400L;
  private static final long CKF_USER_PIN_TO_BE_CHANGED = 0x00000800L;
  private static final long CKF_USER_PIN_LOCKED = 0x00040000L;

  private final long flags;
  private final String text;

  TokenInfo(Object jdkTokenInfo) {
    this.flags = (Long) JdkPKCS11.field(jdkTokenInfo, "flags");
    this.text = jdkTokenInfo.toString();
  }

  public boolean isTokenInitialized() {
    return (flags & CKF_TOKEN_INITIALIZED) != 0;
  }

  public boolean isUserPinInitialized() {
    return (flags & CKF_USER_PIN_INITIALIZED) != 0;
  }

  public boolean isUserPinToBeChanged() {
    return (flags & CKF_USER_PIN_TO_BE_CHANGED) != 0;
  }

  public boolean isUserPinLocked() {
    return (flags & CKF_USER_PIN_LOCKED) != 0;
  }

  public boolean isProtectedAuthenticationPath() {
    return (flags & CKF_PROTECTED_AUTHENTICATION_PATH) != 0;
  }

  @Override
  public String toString() {
    return text;
  }
}
