// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11.objects;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.wrapper.JdkPKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.util.concurrent.Callable;

/** An object on a token (here: a key), read through a session of its own. */
public class Object {

  private final Module module;
  private final long slotId;
  private final Callable<Long> handle;

  public Object(Module module, long slotId, Callable<Long> handle) {
    this.module = module;
    this.slotId = slotId;
    this.handle = handle;
  }

  /**
   * Reads the attribute of the given type (a Long, e.g. {@link Attribute#ALWAYS_AUTHENTICATE}) from the token. A
   * boolean value gives a {@link BooleanAttribute}; a type the token does not report gives one that is not present.
   */
  public Attribute getAttribute(java.lang.Object type) {
    JdkPKCS11 pkcs11 = (JdkPKCS11) module.getPKCS11Module();
    try {
      long objectHandle = handle.call();
      long session = pkcs11.C_OpenSession(slotId, PKCS11Constants.CKF_SERIAL_SESSION, null, null);
      try {
        java.lang.Object value = pkcs11.getAttributeValue(session, objectHandle, ((Number) type).longValue());
        if (value instanceof byte[] && Attribute.ALWAYS_AUTHENTICATE.equals(type)) {
          // a CK_BBOOL the JDK does not know as boolean comes back as one byte
          value = ((byte[]) value)[0] != 0;
        }
        if (value instanceof Boolean) {
          return new BooleanAttribute((Boolean) value);
        }
        return new Attribute(value != null);
      } finally {
        pkcs11.call("C_CloseSession", session);
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalStateException("Unable to read attribute " + type + " of the key", e);
    }
  }
}
