package crlvalidation;

import com.brisarex.crypto.certificatePath.CertificateAndRevInfo;
import com.brisarex.dortara.web.common.CertificateStatusEnum;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.x509.CrlHolder;

import java.util.Date;

import org.bouncycastle.cert.X509CRLEntryHolder;

/**
 * Applies a CRL to one certificate of a path and records the outcome in its revocation info.
 */
public class CrlValidator {

  private final CertificateAndRevInfo info;
  private final CertificateHolder issuer;
  private final Date validationDate;

  public CrlValidator(CertificateAndRevInfo info, CertificateHolder issuer, Date validationDate) {
    this.info = info;
    this.issuer = issuer;
    this.validationDate = validationDate;
  }

  /**
   * A missing CRL, or one not signed by the issuer, leaves the validation incomplete. A certificate
   * listed with a revocation date not after the validation date is revoked; otherwise it is valid.
   *
   * @return the time the certificate status is known for: the CRL's thisUpdate, or the validation
   *     date (now when none) when no usable CRL was given
   */
  public Date validate(CrlHolder crl) {
    // Taken once per call, so every comparison below uses the same instant.
    Date date = validationDate != null ? validationDate : new Date();
    // crl is tested for null first, so the method call never runs on a missing CRL.
    if (crl == null || issuer == null || !crl.isCrlIssuedByCertificate(issuer)) {
      info.applyCrlResult(crl, CertificateStatusEnum.INCOMPLETE_VALIDATION);
      return date;
    }
    X509CRLEntryHolder entry = crl.getCertificateFromCrl(info.getCertificateHolder());
    // The bound is inclusive: revoked at exactly the validation date counts as REVOKED; revoked
    // one second after it counts as VALID.
    if (entry != null && !entry.getRevocationDate().after(date)) {
      info.applyCrlEntry(entry);
      info.applyCrlResult(crl, CertificateStatusEnum.REVOKED);
    } else {
      info.applyCrlResult(crl, CertificateStatusEnum.VALID);
    }
    // thisUpdate is returned whether the result was REVOKED or VALID.
    return crl.getThisUpdate().getDate();
  }
}
