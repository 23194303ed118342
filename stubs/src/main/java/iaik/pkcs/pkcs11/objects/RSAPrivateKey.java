// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11.objects;

import iaik.pkcs.pkcs11.Module;

import java.util.concurrent.Callable;

public class RSAPrivateKey extends Object {

  private final ByteArrayAttribute modulus = new ByteArrayAttribute();

  public RSAPrivateKey(Module module, long slotId, Callable<Long> handle) {
    super(module, slotId, handle);
  }

  /** The modulus as held on the Java side (not read from the token). */
  public ByteArrayAttribute getModulus() {
    return modulus;
  }
}
