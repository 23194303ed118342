/*
 * Collects the X.509 certificates of a CMS SignedData into a list once, at construction, and
 * answers lookups against that list. A null SignedData or an absent certificates field leaves the
 * list empty, so every find then returns an empty Optional.
 */
package certificatesource;

import com.brisarex.dortara.crypto.CertificateStore;
import com.brisarex.dortara.x509.CertificateHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.x509.Certificate;

/**
 * The certificates carried in a CMS signed data (certificates field), as a certificate store.
 */
public class SignedDigestAlgorithms implements CertificateStore<CertificateHolder> {

  private final List<CertificateHolder> certificates = new ArrayList<>();

  public SignedDigestAlgorithms(SignedData signedData) {
    if (signedData != null && signedData.getCertificates() != null) {
      for (ASN1Encodable choice : signedData.getCertificates()) {
        // other certificate formats (tagged choices) are not X.509 certificates
        if (!(choice instanceof ASN1TaggedObject)) {
          // Every entry that is not a tagged object is parsed as a certificate and kept in encoded
          // order.
          certificates.add(new CertificateHolder(Certificate.getInstance(choice)));
        }
      }
    }
  }

  @Override
  public Optional<CertificateHolder> find(Predicate<? super CertificateHolder> query) {
    // Gives the first match in encoded order, so with duplicate certificates the earlier one is
    // returned.
    return certificates.stream().filter(query).findFirst();
  }
}
