// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.wrapper.JdkPKCS11;

public class Slot {

  private final Module module;
  private final long slotId;

  public Slot(Module module, long slotId) {
    this.module = module;
    this.slotId = slotId;
  }

  public long getSlotID() {
    return slotId;
  }

  public SlotInfo getSlotInfo() throws TokenException {
    return new SlotInfo(((JdkPKCS11) module.getPKCS11Module()).call("C_GetSlotInfo", slotId));
  }

  /** The token in this slot, or null when the slot holds none. */
  public Token getToken() throws TokenException {
    return getSlotInfo().isTokenPresent() ? new Token(this) : null;
  }

  Module getModule() {
    return module;
  }
}
