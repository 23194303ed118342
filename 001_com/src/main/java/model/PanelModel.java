package model;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Certificate conversion helper.
 */
public final class PanelModel {

  private PanelModel() {
  }

  /**
   * Parses a DER or PEM encoded X.509 certificate.
   */
  public static X509Certificate toX509Certificate(byte[] encoded) throws CertificateException {
    // Only the first certificate in the bytes is returned. A null array fails with
    // NullPointerException.
    return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
  }
}
