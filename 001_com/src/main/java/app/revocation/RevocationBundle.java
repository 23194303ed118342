/*
 * Keeps its own copy of the given CRLs and lets callers iterate over them in the given order
 * without being able to remove any.
 */
package app.revocation;

import com.brisarex.dortara.x509.CrlHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The CRLs handed to a signer verification along with the request.
 */
public class RevocationBundle implements Iterable<CrlHolder> {

  private final List<CrlHolder> items;

  public RevocationBundle(Collection<? extends CrlHolder> items) {
    // A null collection throws a NullPointerException here.
    this.items = new ArrayList<>(items);
  }

  @Override
  public Iterator<CrlHolder> iterator() {
    return Collections.unmodifiableList(items).iterator();
  }
}
