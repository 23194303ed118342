package crls;

import com.brisarex.dortara.x509.CrlHolder;

import java.util.ArrayList;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.SignedData;

/**
 * The CRLs of a SignedData.crls field, in encoded order. Other revocation formats (tagged choices
 * such as OCSP responses) are skipped; a missing field gives an empty list.
 */
public class SignedCrls extends ArrayList<CrlHolder> {

  public SignedCrls(SignedData signedData) {
    // An absent crls field gives null here, and the list stays empty.
    if (signedData.getCRLs() == null) {
      return;
    }
    for (ASN1Encodable choice : signedData.getCRLs()) {
      // A CertificateList is a SEQUENCE; tagged choices such as OCSP responses are not and are
      // left out.
      if (choice.toASN1Primitive() instanceof ASN1Sequence) {
        add(CrlHolder.getInstance(choice));
      }
    }
  }
}
