package certificates;

import com.brisarex.dortara.x509.CertificateHolder;

import java.util.ArrayList;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.SignedData;

/**
 * The X.509 certificates of a SignedData.certificates field, in encoded order. Other certificate
 * formats (tagged choices) are skipped; a missing field gives an empty list.
 */
public class SignedCertificates extends ArrayList<CertificateHolder> {

  public SignedCertificates(SignedData signedData) {
    // A SignedData without a certificates field gives an empty list.
    if (signedData.getCertificates() == null) {
      return;
    }
    for (ASN1Encodable choice : signedData.getCertificates()) {
      // Plain X.509 certificates are SEQUENCEs; the tagged certificate choices are skipped.
      if (choice.toASN1Primitive() instanceof ASN1Sequence) {
        add(new CertificateHolder(choice));
      }
    }
  }
}
