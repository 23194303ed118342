package app.certs;

import app.util.SigningCertificateRef;

import com.brisarex.dortara.x509.CertificateHolder;

import java.util.Arrays;
import java.util.function.Predicate;

/**
 * Matches the certificate whose hash (with the reference's algorithm) equals the referenced hash.
 */
public class CertificateLookupKey implements Predicate<CertificateHolder> {

  private final SigningCertificateRef reference;

  public CertificateLookupKey(SigningCertificateRef reference) {
    this.reference = reference;
  }

  @Override
  public boolean test(CertificateHolder certificate) {
    // The certificate is hashed with the reference's algorithm on every test. A different
    // algorithm or hash never matches.
    return Arrays.equals(certificate.getHash(reference.getDigestAlgorithm()), reference.getCertificateHash());
  }
}
