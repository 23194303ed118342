// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.wrapper.JdkPKCS11;

/** A slot's CK_SLOT_INFO. */
public class SlotInfo {

  private static final long CKF_TOKEN_PRESENT = 0x00000001L;

  private final long flags;
  private final String text;

  SlotInfo(Object jdkSlotInfo) {
    this.flags = (Long) JdkPKCS11.field(jdkSlotInfo, "flags");
    this.text = jdkSlotInfo.toString();
  }

  public boolean isTokenPresent() {
    return (flags & CKF_TOKEN_PRESENT) != 0;
  }

  @Override
  public String toString() {
    return text;
  }
}
