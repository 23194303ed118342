/*
 * An in-memory certificate store: find returns the first certificate, in list order, that the
 * query accepts.
 */
package app.certsources;

import com.brisarex.dortara.crypto.CertificateStore;
import com.brisarex.dortara.x509.CertificateHolder;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Certificates found in a signature (signing certificates, time-stamp certificates), searched
 * before any database or online lookup.
 */
public class CertificateSource implements CertificateStore<CertificateHolder> {

  private final List<CertificateHolder> certificates;

  public CertificateSource(List<CertificateHolder> certificates) {
    // The list is copied, so later changes to the caller's list are not seen; null gives an empty
    // source.
    this.certificates = certificates == null ? new ArrayList<>() : new ArrayList<>(certificates);
  }

  public static CertificateSource fromCertificates(List<X509Certificate> certificates) {
    List<CertificateHolder> holders = new ArrayList<>();
    if (certificates != null) {
      for (X509Certificate certificate : certificates) {
        try {
          // Each JDK certificate is wrapped again from its encoded bytes; one that cannot be
          // encoded aborts the whole conversion.
          holders.add(new CertificateHolder(certificate.getEncoded()));
        } catch (CertificateEncodingException e) {
          throw new IllegalArgumentException("Certificate cannot be encoded", e);
        }
      }
    }
    return new CertificateSource(holders);
  }

  @Override
  public Optional<CertificateHolder> find(Predicate<? super CertificateHolder> query) {
    // Gives an empty Optional when nothing matches.
    return certificates.stream().filter(query).findFirst();
  }
}
