// Stand-in for the signer's card: a SoftHSM2 token (Debian package softhsm2) with one RSA key and a
// self-signed signing certificate, made on first use.
package standin.token;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.AuthProvider;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The token lives where SOFTHSM2_CONF points (the SoftHSM library reads that variable, so the
 * calling process must have it set). Usage: {@code java standin.token.SoftHsmToken [pin]}.
 */
public class SoftHsmToken {

  public static final String LABEL = "DortaRa test";
  public static final String SO_PIN = "12345678";
  public static final String ALIAS = "signer";

  public static final List<String> LIBRARIES = List.of(
      "/usr/lib/x86_64-linux-gnu/softhsm/libsofthsm2.so",
      "/usr/lib/aarch64-linux-gnu/softhsm/libsofthsm2.so",
      "/usr/lib/softhsm/libsofthsm2.so");

  public static void main(String[] args) throws Exception {
    String conf = System.getenv("SOFTHSM2_CONF");
    if (conf == null) {
      System.err.println("Set SOFTHSM2_CONF to the configuration file of the token (it is created if missing)");
      System.exit(2);
    }
    X509Certificate cert = setUp(Paths.get(conf), args.length > 0 ? args[0] : "1234");
    System.out.println("Token '" + LABEL + "' in " + conf + " (library " + library() + "), certificate: " + cert.getSubjectX500Principal());
  }

  public static String library() {
    return LIBRARIES.stream().filter(p -> Files.exists(Paths.get(p))).findFirst()
        .orElseThrow(() -> new IllegalStateException("SoftHSM2 library not found, install the softhsm2 package"));
  }

  /**
   * Writes the configuration (token folder next to it) if it is missing, initialises the token
   * with softhsm2-util and stores a key pair with its certificate; returns the certificate. Leaves
   * the token logged out, so its first user is asked for the PIN.
   * {@code conf} must be the file SOFTHSM2_CONF names in this process.
   */
  public static X509Certificate setUp(Path conf, String pin) throws Exception {
    if (!Files.exists(conf)) {
      Path tokens = conf.toAbsolutePath().getParent().resolve("tokens");
      Files.createDirectories(tokens);
      Files.write(conf, ("directories.tokendir = " + tokens + "\nobjectstore.backend = file\nlog.level = ERROR\n")
          .getBytes(StandardCharsets.UTF_8));
    }
    if (!softhsmUtil(conf, "--show-slots").contains(LABEL)) {
      softhsmUtil(conf, "--init-token", "--free", "--label", LABEL, "--so-pin", SO_PIN, "--pin", pin);
    }

    Provider provider = provider();
    KeyStore keyStore = KeyStore.getInstance("PKCS11", provider);
    keyStore.load(null, pin.toCharArray());
    if (!keyStore.containsAlias(ALIAS)) {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", provider);
      generator.initialize(2048);
      KeyPair pair = generator.generateKeyPair();
      X500Name name = new X500Name("CN=DortaRa Test Signer, SURNAME=Signer, GIVENNAME=Test, C=SK");
      Date now = new Date();
      JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now.getTime()),
          new Date(now.getTime() - 86_400_000L), new Date(now.getTime() + 2 * 365 * 86_400_000L), name, pair.getPublic());
      builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
      builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
      X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
          builder.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(provider).build(pair.getPrivate())));
      keyStore.setKeyEntry(ALIAS, pair.getPrivate(), null, new Certificate[] { cert });
    }
    X509Certificate cert = (X509Certificate) keyStore.getCertificate(ALIAS);
    logout();
    return cert;
  }

  /**
   * Ends the login of this process on the token (PKCS#11 keeps one login per application), as
   * pulling the card would.
   */
  public static void logout() throws Exception {
    ((AuthProvider) provider()).logout();
  }

  private static Provider provider;

  private static synchronized Provider provider() {
    if (provider == null) {
      provider = Security.getProvider("SunPKCS11").configure("--name = SoftHsmToken\nlibrary = \"" + library() + "\"");
    }
    return provider;
  }

  private static String softhsmUtil(Path conf, String... args) throws IOException, InterruptedException {
    ProcessBuilder pb = new ProcessBuilder("softhsm2-util");
    pb.command().addAll(List.of(args));
    pb.environment().put("SOFTHSM2_CONF", conf.toAbsolutePath().toString());
    pb.redirectErrorStream(true);
    Process process = pb.start();
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (process.waitFor() != 0) {
      throw new IOException("softhsm2-util " + String.join(" ", args) + " failed: " + out);
    }
    return out;
  }
}
