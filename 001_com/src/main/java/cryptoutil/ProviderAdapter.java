package cryptoutil;

import com.brisarex.dortara.crypto.CertificateStore;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * Two stores searched as one: the first (may be null), then the second.
 */
public class ProviderAdapter<T> implements CertificateStore<T> {

  private final CertificateStore<T> first;
  private final CertificateStore<T> second;

  public ProviderAdapter(CertificateStore<T> first, CertificateStore<T> second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public Optional<T> find(Predicate<? super T> query) {
    Optional<T> found = first == null ? Optional.empty() : first.find(query);
    // The first store wins; the second is only searched on a miss. When both are null the result
    // is empty.
    if (found.isPresent() || second == null) {
      return found;
    }
    return second.find(query);
  }
}
