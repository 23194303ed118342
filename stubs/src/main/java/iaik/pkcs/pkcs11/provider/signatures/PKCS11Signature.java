// Stand-in for the IAIK PKCS#11 Wrapper / IAIK PKCS#11 Provider: only the members this project calls.
package iaik.pkcs.pkcs11.provider.signatures;

import iaik.pkcs.pkcs11.Module;
import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PrivateKey;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;

/**
 * Signature handed on to the JDK's SunPKCS11 signature. After initSign, session_ is the PKCS#11 session that holds the
 * signing operation (for a context-specific login); finding its handle needs --add-opens
 * java.base/java.security=ALL-UNNAMED and --add-opens jdk.crypto.cryptoki/sun.security.pkcs11=ALL-UNNAMED.
 */
public class PKCS11Signature extends SignatureSpi {

  private final Signature jdkSignature_;

  private final Module module_;

  private Session session_;

  public PKCS11Signature(Signature jdkSignature, Module module) {
    this.jdkSignature_ = jdkSignature;
    this.module_ = module;
  }

  @Override
  protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
    jdkSignature_.initSign(privateKey instanceof IAIKPKCS11PrivateKey ? ((IAIKPKCS11PrivateKey) privateKey).getJdkKey() : privateKey);
    session_ = new Session(module_.getPKCS11Module(), this::getSessionHandle);
  }

  @Override
  protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
    jdkSignature_.initVerify(publicKey);
  }

  @Override
  protected void engineUpdate(byte b) throws SignatureException {
    jdkSignature_.update(b);
  }

  @Override
  protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
    jdkSignature_.update(b, off, len);
  }

  @Override
  protected byte[] engineSign() throws SignatureException {
    return jdkSignature_.sign();
  }

  @Override
  protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
    return jdkSignature_.verify(sigBytes);
  }

  @Override
  protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
    jdkSignature_.setParameter(params);
  }

  @Override
  protected AlgorithmParameters engineGetParameters() {
    return jdkSignature_.getParameters();
  }

  @Override
  @Deprecated
  protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
    throw new InvalidParameterException("Not supported: " + param);
  }

  @Override
  @Deprecated
  protected Object engineGetParameter(String param) throws InvalidParameterException {
    throw new InvalidParameterException("Not supported: " + param);
  }

  /** Handle of the SunPKCS11 session of the running operation: Signature.sigSpi -> P11Signature.session -> id(). */
  private long getSessionHandle() throws ReflectiveOperationException {
    Object jdkSession = getField(getField(jdkSignature_, "sigSpi"), "session");
    if (jdkSession == null) {
      throw new IllegalStateException("No PKCS#11 operation in progress");
    }
    Method id = jdkSession.getClass().getDeclaredMethod("id");
    id.setAccessible(true);
    return (Long) id.invoke(jdkSession);
  }

  private static Object getField(Object target, String name) throws ReflectiveOperationException {
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(target);
  }
}
