// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11.objects;

/** A PKCS#11 object attribute; the constants are attribute types (CKA_*). */
public class Attribute {

  public static final Long ALWAYS_AUTHENTICATE = 0x00000202L;

  protected boolean present;

  public Attribute(boolean present) {
    this.present = present;
  }

  /** False when the token does not report this attribute for the object. */
  public boolean isPresent() {
    return present;
  }
}
