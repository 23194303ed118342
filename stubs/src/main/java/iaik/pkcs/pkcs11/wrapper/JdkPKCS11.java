// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11.wrapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Hands every call on to the JDK's own wrapper, sun.security.pkcs11.wrapper.PKCS11 (module jdk.crypto.cryptoki), which
 * the JDK's SunPKCS11 provider shares per library path. It is reached by reflection, so the JVM must run with
 * --add-opens jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED.
 */
public class JdkPKCS11 implements PKCS11 {

  private static final String JDK_WRAPPER = "sun.security.pkcs11.wrapper.";

  private static final long CKR_ATTRIBUTE_TYPE_INVALID = 0x00000012L;

  private final Object jdkPkcs11;

  private JdkPKCS11(Object jdkPkcs11) {
    this.jdkPkcs11 = jdkPkcs11;
  }

  /** Loads the library (once per path in this JVM) without initializing it. */
  public static JdkPKCS11 getInstance(String modulePath) throws PKCS11Exception {
    return new JdkPKCS11(invoke(null, "getInstance", modulePath, "C_GetFunctionList", null, true));
  }

  @Override
  public void C_Initialize(Object initArgs, boolean useUtf8) throws PKCS11Exception {
    call("C_Initialize", initArgs);
  }

  @Override
  public long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception {
    return (long[]) call("C_GetSlotList", tokenPresent);
  }

  @Override
  public long C_OpenSession(long slotId, long flags, Object application, Object notify) throws PKCS11Exception {
    return (Long) call("C_OpenSession", slotId, flags, application, notify);
  }

  @Override
  public void C_Login(long session, long userType, char[] pin, boolean useUtf8) throws PKCS11Exception {
    // useUtf8 is ignored and the PIN goes to the JDK wrapper unchanged, while the IAIK wrapper
    // uses this flag to pick UTF-8 for the PIN.
    call("C_Login", session, userType, pin);
  }

  @Override
  public void C_Logout(long session) throws PKCS11Exception {
    call("C_Logout", session);
  }

  @Override
  public void C_Finalize(Object reserved) throws PKCS11Exception {
    call("C_Finalize", reserved);
  }

  /**
   * Reads one attribute of an object; null when the token does not know the attribute for it.
   */
  public Object getAttributeValue(long session, long object, long type) throws PKCS11Exception {
    try {
      Class<?> attributeClass = Class.forName(JDK_WRAPPER + "CK_ATTRIBUTE");
      Object template = Array.newInstance(attributeClass, 1);
      Array.set(template, 0, attributeClass.getConstructor(long.class).newInstance(type));
      call("C_GetAttributeValue", session, object, template);
      // the JDK puts a new CK_ATTRIBUTE with the value into the template
      return attributeClass.getField("pValue").get(Array.get(template, 0));
    } catch (PKCS11Exception e) {
      if (e.getErrorCode() == CKR_ATTRIBUTE_TYPE_INVALID) {
        return null;
      }
      throw e;
    } catch (ReflectiveOperationException | InaccessibleObjectException e) {
      throw unreachable(e);
    }
  }

  /** Calls the JDK wrapper's function of that name, e.g. C_GetTokenInfo, C_CloseSession. */
  public Object call(String function, Object... args) throws PKCS11Exception {
    return invoke(jdkPkcs11, function, args);
  }

  /** Reads a public field of a JDK wrapper structure, e.g. the flags of a CK_TOKEN_INFO. */
  public static Object field(Object jdkStructure, String name) {
    try {
      return jdkStructure.getClass().getField(name).get(jdkStructure);
    } catch (ReflectiveOperationException | InaccessibleObjectException e) {
      throw unreachable(e);
    }
  }

  private static Object invoke(Object target, String name, Object... args) throws PKCS11Exception {
    Method method;
    try {
      method = findMethod(name, args.length);
    } catch (ReflectiveOperationException | InaccessibleObjectException e) {
      throw unreachable(e);
    }
    try {
      return method.invoke(target, args);
    } catch (IllegalAccessException e) {
      throw unreachable(e);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof IOException) {
        throw new UncheckedIOException((IOException) cause);
      }
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      if (cause instanceof Error) {
        throw (Error) cause;
      }
      try {
        throw new PKCS11Exception((Long) cause.getClass().getMethod("getErrorCode").invoke(cause), cause.getMessage(), cause);
      } catch (ReflectiveOperationException reflectionError) {
        throw unreachable(reflectionError);
      }
    }
  }

  private static Method findMethod(String name, int parameterCount) throws ReflectiveOperationException {
    for (Method method : Class.forName(JDK_WRAPPER + "PKCS11").getDeclaredMethods()) {
      if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
        method.setAccessible(true);
        return method;
      }
    }
    throw new NoSuchMethodException(JDK_WRAPPER + "PKCS11." + name);
  }

  private static IllegalStateException unreachable(Exception e) {
    return new IllegalStateException("JDK PKCS#11 wrapper not reachable; run the JVM with "
        + "--add-opens jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED", e);
  }
}
