package ocspvalidation;

import com.brisarex.dortara.x509.CertificateHolder;

import java.util.Date;
import java.util.function.Predicate;

import ocsp.OcspResponse;

/**
 * Selects a stored OCSP response that holds an answer for one certificate, produced at or after
 * the validation date when one is given.
 */
public class OcspQuery<T extends CertificateHolder> implements Predicate<OcspResponse> {

  private final Date validationDate;
  private final T certificate;

  public OcspQuery(Date validationDate, T certificate) {
    this.validationDate = validationDate;
    this.certificate = certificate;
  }

  @Override
  public boolean test(OcspResponse response) {
    // A response with no entry for the certificate never matches.
    if (response.findSingleResponse(certificate) == null) {
      return false;
    }
    try {
      // A response produced exactly at the validation date matches; an unparsable producedAt never
      // matches.
      return validationDate == null
          || !response.getBasicResponse().getTbsResponseData().getProducedAt().getDate().before(validationDate);
    } catch (java.text.ParseException e) {
      return false;
    }
  }
}
