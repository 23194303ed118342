package crlvalidation;

import com.brisarex.dortara.x509.CrlHolder;
import com.brisarex.dortara.x509.CertificateHolder;

import java.util.Date;
import java.util.function.Predicate;

/**
 * Selects a stored CRL usable for one certificate: issued by the certificate's issuer and published
 * at or after the revocation check time (or the validation date when no check time is given).
 */
public class CrlQuery<T extends CertificateHolder> implements Predicate<CrlHolder> {

  private final Date validationDate;
  private final Date revocationCheckTime;
  private final T certificate;

  public CrlQuery(Date validationDate, Date revocationCheckTime, T certificate) {
    this.validationDate = validationDate;
    this.revocationCheckTime = revocationCheckTime;
    this.certificate = certificate;
  }

  @Override
  public boolean test(CrlHolder crl) {
    // Only issuer names are compared. Whether the issuer signed the CRL is not checked here
    // (CrlValidator.validate does).
    if (!crl.getIssuer().equals(certificate.toX509CertificateHolder().getIssuer())) {
      return false;
    }
    // the CRL must be published at or after the time whose status it has to prove
    Date checkTime = revocationCheckTime != null ? revocationCheckTime : validationDate;
    // With check time 10:00, a CRL with thisUpdate 09:59 is rejected and one at 10:00 is accepted.
    // When both dates are null, every CRL of the issuer matches.
    return checkTime == null || !crl.getThisUpdate().getDate().before(checkTime);
  }
}
