package app.sources;

import app.certsources.CertificateSource;

import com.brisarex.dortara.crypto.CertificateStore;
import com.brisarex.dortara.x509.CertificateHolder;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * The certificates of a signature searched as one store: the time-stamp certificates first, then
 * the signing certificates.
 */
public class ValidationSources implements CertificateStore<CertificateHolder> {

  private final CertificateSource first;
  private final CertificateSource second;

  public ValidationSources(CertificateSource first, CertificateSource second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public Optional<CertificateHolder> find(Predicate<? super CertificateHolder> query) {
    // second is searched only when first finds nothing, so a certificate present in both is
    // returned from first. The constructor argument order decides precedence.
    Optional<CertificateHolder> found = first.find(query);
    return found.isPresent() ? found : second.find(query);
  }
}
