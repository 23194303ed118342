// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11.provider.keys;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.objects.RSAPrivateKey;

import java.lang.reflect.Method;
import java.security.PrivateKey;

/**
 * A private key on a token: wraps the JDK's SunPKCS11 key and gives its token object. Reading the object's handle
 * needs --add-opens jdk.crypto.cryptoki/sun.security.pkcs11=ALL-UNNAMED.
 */
public class IAIKPKCS11PrivateKey implements PrivateKey {

  private final PrivateKey jdkKey_;

  private final iaik.pkcs.pkcs11.objects.Object keyObject_;

  public IAIKPKCS11PrivateKey(PrivateKey jdkKey, Module module, long slotId) {
    this.jdkKey_ = jdkKey;
    this.keyObject_ = "RSA".equals(jdkKey.getAlgorithm())
        ? new RSAPrivateKey(module, slotId, this::getKeyHandle)
        : new iaik.pkcs.pkcs11.objects.Object(module, slotId, this::getKeyHandle);
  }

  public iaik.pkcs.pkcs11.objects.Object getKeyObject() {
    return keyObject_;
  }

  /** The SunPKCS11 key this one wraps. */
  public PrivateKey getJdkKey() {
    return jdkKey_;
  }

  @Override
  public String getAlgorithm() {
    return jdkKey_.getAlgorithm();
  }

  @Override
  public String getFormat() {
    return jdkKey_.getFormat();
  }

  @Override
  public byte[] getEncoded() {
    return jdkKey_.getEncoded();
  }

  private long getKeyHandle() throws ReflectiveOperationException {
    Class<?> p11Key = Class.forName("sun.security.pkcs11.P11Key");
    Method getKeyId = p11Key.getMethod("getKeyID");
    Method releaseKeyId = p11Key.getMethod("releaseKeyID");
    getKeyId.setAccessible(true);
    releaseKeyId.setAccessible(true);
    try {
      return (Long) getKeyId.invoke(jdkKey_);
    } finally {
      releaseKeyId.invoke(jdkKey_);
    }
  }
}
