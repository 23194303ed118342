/*
 * Keeps OCSP responses from a signature in its own list and answers a query with the first
 * response, in list order, that matches the predicate.
 */
package app.ocspsources;

import com.brisarex.dortara.crypto.CertificateStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import ocsp.OcspResponse;

/**
 * OCSP responses found in a signature, searched before any online lookup.
 */
public class OcspSource implements CertificateStore<OcspResponse> {

  private final List<OcspResponse> responses;

  public OcspSource(List<OcspResponse> responses) {
    // Null gives an empty source; any other list is copied, so later changes to the caller's list
    // are not seen.
    this.responses = responses == null ? new ArrayList<>() : new ArrayList<>(responses);
  }

  @Override
  public Optional<OcspResponse> find(Predicate<? super OcspResponse> query) {
    return responses.stream().filter(query).findFirst();
  }
}
