// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11;

import iaik.pkcs.pkcs11.wrapper.JdkPKCS11;

public class Token {

  private final Slot slot;

  Token(Slot slot) {
    this.slot = slot;
  }

  public TokenInfo getTokenInfo() throws TokenException {
    return new TokenInfo(((JdkPKCS11) slot.getModule().getPKCS11Module()).call("C_GetTokenInfo", slot.getSlotID()));
  }
}
