package crlsource;

import com.brisarex.dortara.crypto.CertificateStore;
import com.brisarex.dortara.x509.CrlHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.x509.CertificateList;

/**
 * The CRLs carried in a CMS signed data (crls field), as a CRL store.
 */
public class SignedCertificates implements CertificateStore<CrlHolder> {

  private final List<CrlHolder> crls = new ArrayList<>();

  public SignedCertificates(SignedData signedData) {
    // A null signedData or an absent crls field leaves the store empty.
    if (signedData != null && signedData.getCRLs() != null) {
      for (ASN1Encodable choice : signedData.getCRLs()) {
        // [1] other revocation info (e.g. OCSP) is not a CRL
        if (!(choice instanceof ASN1TaggedObject)) {
          // An untagged choice is taken to be a CertificateList; one that is not makes the
          // constructor throw.
          crls.add(CrlHolder.getInstance(CertificateList.getInstance(choice)));
        }
      }
    }
  }

  @Override
  public Optional<CrlHolder> find(Predicate<? super CrlHolder> query) {
    // The first match in encoded order wins, even when later CRLs also match.
    return crls.stream().filter(query).findFirst();
  }
}
