// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11;

/** General information about a library (CK_INFO), as text. */
public class Info {

  private final String text;

  Info(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }
}
