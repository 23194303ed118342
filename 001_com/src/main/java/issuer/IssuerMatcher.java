package issuer;

import com.brisarex.dortara.x509.CertificateHolder;

import java.util.Date;
import java.util.function.Predicate;

/**
 * Accepts the certificate that issued a given certificate: a CA whose subject is the certificate's
 * issuer (and whose key identifier matches when both carry one), whose key verifies the
 * certificate's signature, and which is valid at the validation date when one is given.
 */
public class IssuerMatcher<T extends CertificateHolder> implements Predicate<CertificateHolder> {

  private final T subject;
  private final Date validationDate;

  public IssuerMatcher(T subject, Date validationDate) {
    this.subject = subject;
    this.validationDate = validationDate;
  }

  public boolean matches(CertificateHolder candidate) {
    // The name test runs first, and a null candidate is rejected before any other call.
    if (candidate == null || !subject.isIssuedByDontCheckSignature(candidate)) {
      return false;
    }
    // A null validationDate skips the validity-period test.
    if (validationDate != null && !candidate.toX509CertificateHolder().isValidOn(validationDate)) {
      return false;
    }
    // The signature is verified last, only for candidates that passed the name and date tests.
    return subject.checkCertificateSignature(candidate);
  }

  @Override
  public boolean test(CertificateHolder candidate) {
    return matches(candidate);
  }
}
