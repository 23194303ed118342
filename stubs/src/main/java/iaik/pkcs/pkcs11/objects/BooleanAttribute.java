// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11.objects;

public class BooleanAttribute extends Attribute {

  private final Boolean value;

  public BooleanAttribute(Boolean value) {
    super(value != null);
    this.value = value;
  }

  public Boolean getBooleanValue() {
    return value;
  }
}
