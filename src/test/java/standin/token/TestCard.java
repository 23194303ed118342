package standin.token;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.nio.file.Path;
import java.security.cert.X509Certificate;

/**
 * The SoftHSM2 card for a test JVM: SOFTHSM2_CONF is set in this process first (SoftHSM reads it
 * when the process first loads it), then SoftHsmToken makes the token with the user PIN.
 */
public final class TestCard {

  interface LibC extends Library {
    int setenv(String name, String value, int overwrite);
  }

  private TestCard() {
  }

  public static X509Certificate setUp(Path conf, String pin) throws Exception {
    // setenv goes through libc because Java cannot change its own environment, and the native
    // library reads the process environment.
    Native.load("c", LibC.class).setenv("SOFTHSM2_CONF", conf.toString(), 1);
    return SoftHsmToken.setUp(conf, pin);
  }
}
