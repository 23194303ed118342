/*
 * Answers CRL lookups from a fixed list of CRLs, giving back the first one that matches a query.
 */
package app.crlsources;

import com.brisarex.dortara.crypto.CertificateStore;
import com.brisarex.dortara.x509.CrlHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * CRLs found in a signature, searched before any database or online lookup.
 */
public class CrlSource implements CertificateStore<CrlHolder> {

  private final List<CrlHolder> crls;

  public CrlSource(List<CrlHolder> crls) {
    // A null list becomes empty, and the list is copied so that later changes by the caller do not
    // affect lookups.
    this.crls = crls == null ? new ArrayList<>() : new ArrayList<>(crls);
  }

  @Override
  public Optional<CrlHolder> find(Predicate<? super CrlHolder> query) {
    return crls.stream().filter(query).findFirst();
  }
}
