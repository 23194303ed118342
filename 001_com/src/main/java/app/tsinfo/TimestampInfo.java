package app.tsinfo;

import ocsp.OcspResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The OCSP responses handed to a signer verification along with the request.
 */
public class TimestampInfo implements Iterable<OcspResponse> {

  private final List<OcspResponse> items;

  public TimestampInfo(Collection<? extends OcspResponse> items) {
    // Copies the argument, so later changes to it are not seen. A null collection throws.
    this.items = new ArrayList<>(items);
  }

  @Override
  public Iterator<OcspResponse> iterator() {
    // Callers cannot remove items through the iterator.
    return Collections.unmodifiableList(items).iterator();
  }
}
