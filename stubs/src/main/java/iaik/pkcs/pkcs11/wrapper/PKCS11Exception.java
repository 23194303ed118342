// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11.wrapper;

import iaik.pkcs.pkcs11.TokenException;

/** A PKCS#11 return code other than CKR_OK; the message is the code's name, e.g. CKR_PIN_INCORRECT. */
public class PKCS11Exception extends TokenException {

  private final long errorCode;

  public PKCS11Exception(long errorCode, String message, Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }

  public long getErrorCode() {
    return errorCode;
  }
}
