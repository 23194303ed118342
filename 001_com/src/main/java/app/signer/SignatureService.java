package app.signer;

import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.security.provider.BrisarexProvider;

import dispatcher.DortaRaDispatcher;

import java.security.Security;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Starts and stops the in-process signature service (the dispatcher and its run entities) and
 * switches the signing token it uses. Failures are returned as an InitResult, not thrown.
 */
public class SignatureService {
  private static final Logger logger = LogManager.getLogger(SignatureService.class);

  private SignatureService() {
  }

  /**
   * Registers BouncyCastle (if absent) and the Brisarex provider; safe to call more than once.
   */
  public static synchronized void installProviders() {
    // Checked by name first, so repeated calls leave the provider list unchanged.
    if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
      Security.addProvider(new BouncyCastleProvider());
    }
    if (!BrisarexProvider.isInstalled()) {
      BrisarexProvider.installToLast();
    }
  }

  public static synchronized boolean isRunning() {
    // There may be no dispatcher yet, and that counts as not running.
    DortaRaDispatcher dispatcher = DortaRaDispatcher.peekInstance();
    return dispatcher != null && dispatcher.isStarted();
  }

  /**
   * Starts the dispatcher threads unless they already run.
   */
  public static synchronized InitResult start() {
    if (isRunning()) {
      return InitResult.ok();
    }
    // Providers are installed before the threads start, so they are registered before any
    // dispatcher thread runs.
    try {
      installProviders();
      DortaRaDispatcher.getInstance().startThreads();
      return InitResult.ok();
    } catch (Throwable e) {
      logger.error("Unable to start signature service", e);
      return InitResult.error(e.toString());
    }
  }

  /**
   * Same as start: it returns ok at once when the service already runs.
   */
  public static InitResult ensureStarted() {
    return start();
  }

  /**
   * Stops the dispatcher threads; the next start builds a new dispatcher.
   */
  public static synchronized void shutdown() {
    if (DortaRaDispatcher.peekInstance() != null && isRunning()) {
      DortaRaDispatcher.peekInstance().shutdown();
    }
  }

  /**
   * Closes the signing tokens' connections, so that a signing device's library is probed afresh;
   * the service goes on running and the next signing opens its token again.
   */
  public static synchronized void release() {
    // Does nothing when the service is not running, and never starts it.
    if (isRunning()) {
      DortaRaDispatcher.peekInstance().stopSignerToken();
    }
  }

  /**
   * Signs with a PKCS#11 token: the library at pkcs11LibPath, certificate chain path.
   */
  public static synchronized InitResult addCertificatePath(CertificatePath path, String pkcs11LibPath) {
    // Each token switch starts the service first. A failed start is returned as is and no token is
    // touched. The overload chosen by its arguments decides the token type, whatever the add or
    // replace name says. Only Exception is caught here, so an Error from reinitialization reaches
    // the caller.
    InitResult started = start();
    if (!started.getOk()) {
      return started;
    }
    try {
      DortaRaDispatcher.getInstance().reinitializePkcs11Token(path, pkcs11LibPath);
      return InitResult.ok();
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      return InitResult.error(e.toString());
    }
  }

  /**
   * Signs with a PKCS#12 file at p12Path.
   */
  public static synchronized InitResult replaceCertificatePath(CertificatePath path, String p12Path) {
    InitResult started = start();
    if (!started.getOk()) {
      return started;
    }
    try {
      DortaRaDispatcher.getInstance().reinitializeP12Token(path, p12Path);
      return InitResult.ok();
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      return InitResult.error(e.toString());
    }
  }

  /**
   * Signs with a key of the Windows certificate store.
   */
  public static synchronized InitResult addCertificatePath(CertificatePath path) {
    InitResult started = start();
    if (!started.getOk()) {
      return started;
    }
    try {
      DortaRaDispatcher.getInstance().reinitializeWindowsToken(path);
      return InitResult.ok();
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      return InitResult.error(e.toString());
    }
  }

  /**
   * Signs remotely with the mobile (QMobile) token.
   */
  public static synchronized InitResult replaceCertificatePath(CertificatePath path) {
    InitResult started = start();
    if (!started.getOk()) {
      return started;
    }
    try {
      DortaRaDispatcher.getInstance().reinitializeMobileToken(path);
      return InitResult.ok();
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      return InitResult.error(e.toString());
    }
  }
}
