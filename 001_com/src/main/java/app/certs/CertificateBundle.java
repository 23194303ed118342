/*
 * Holds its own copy of the certificate holders given at construction and lets callers only
 * iterate over it, never change it.
 */
package app.certs;

import com.brisarex.dortara.x509.CertificateHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The certificates handed to a signer verification along with the request.
 */
public class CertificateBundle implements Iterable<CertificateHolder> {

  private final List<CertificateHolder> items;

  public CertificateBundle(Collection<? extends CertificateHolder> items) {
    this.items = new ArrayList<>(items);
  }

  @Override
  public Iterator<CertificateHolder> iterator() {
    // The wrapping makes the iterator's remove throw UnsupportedOperationException.
    return Collections.unmodifiableList(items).iterator();
  }
}
