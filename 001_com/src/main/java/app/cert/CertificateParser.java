package app.cert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Parses an encoded (DER or PEM) X.509 certificate into a JDK certificate.
 */
public final class CertificateParser {

  private CertificateParser() {
  }

  /** @throws IOException when the bytes are not a certificate */
  public static X509Certificate parse(byte[] encoded) throws IOException {
    try {
      // A new factory is made per call. Any CertificateException, including a malformed encoding,
      // surfaces as IOException.
      CertificateFactory factory = CertificateFactory.getInstance("X.509");
      return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
    } catch (CertificateException e) {
      throw new IOException("Invalid certificate data", e);
    }
  }
}
