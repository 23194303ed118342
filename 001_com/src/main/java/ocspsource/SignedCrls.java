/*
 * Collects, once at construction, every OCSP response embedded in the revocation info of a CMS
 * signed data. Queries return the first collected response that matches the predicate. Null signed
 * data or an absent crls field gives an empty store.
 */
package ocspsource;

import com.brisarex.dortara.crypto.CertificateStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import ocsp.OcspResponse;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.OtherRevocationInfoFormat;
import org.bouncycastle.asn1.cms.SignedData;

/**
 * The OCSP responses carried in a CMS signed data (crls field, other revocation info of the
 * id-ri-ocsp-response format), as an OCSP store.
 */
public class SignedCrls implements CertificateStore<OcspResponse> {

  private final List<OcspResponse> responses = new ArrayList<>();

  public SignedCrls(SignedData signedData) {
    if (signedData != null && signedData.getCRLs() != null) {
      for (ASN1Encodable choice : signedData.getCRLs()) {
        // In a CMS RevocationInfoChoice, tag [1] marks the other-format branch; plain CRLs are
        // untagged and skipped.
        if (choice instanceof ASN1TaggedObject && ((ASN1TaggedObject) choice).getTagNo() == 1) {
          // Passing false reads the tag as implicit, as the CMS syntax defines it.
          OtherRevocationInfoFormat other = OtherRevocationInfoFormat.getInstance((ASN1TaggedObject) choice, false);
          if (CMSObjectIdentifiers.id_ri_ocsp_response.equals(other.getInfoFormat())) {
            try {
              responses.add(OcspResponse.parse(other.getInfo().toASN1Primitive().getEncoded(ASN1Encoding.DER)));
            } catch (IOException e) {
              // A response that cannot be re-encoded aborts construction of the whole store.
              throw new IllegalArgumentException("OCSP response cannot be encoded", e);
            }
          }
        }
      }
    }
  }

  @Override
  public Optional<OcspResponse> find(Predicate<? super OcspResponse> query) {
    return responses.stream().filter(query).findFirst();
  }
}
