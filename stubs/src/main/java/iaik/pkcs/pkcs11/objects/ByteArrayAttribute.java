// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11.objects;

/** A byte-array attribute kept on the Java side; setting a value does not write it to the token. */
public class ByteArrayAttribute extends Attribute {

  private byte[] value;

  public ByteArrayAttribute() {
    super(false);
  }

  public void setByteArrayValue(byte[] value) {
    this.value = value;
    this.present = value != null;
  }
}
