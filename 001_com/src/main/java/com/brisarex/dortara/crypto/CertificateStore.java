package com.brisarex.dortara.crypto;

import java.util.Optional;
import java.util.function.Predicate;

/**
 * A local source of certificates, CRLs or OCSP responses consulted before any online or database
 * lookup. A query is a predicate over the stored items; the first item it accepts is returned.
 */
public interface CertificateStore<T> {

  Optional<T> find(Predicate<? super T> query);

  /** the first stored item that the matcher accepts as issuer */
  default Optional<T> findIssuer(Predicate<? super T> issuerMatcher) {
    // By default this is the same as find. A store may override it with a lookup made for issuers.
    return find(issuerMatcher);
  }
}
