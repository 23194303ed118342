// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11;

public class TokenException extends Exception {

  public TokenException(String message, Throwable cause) {
    super(message, cause);
  }
}
