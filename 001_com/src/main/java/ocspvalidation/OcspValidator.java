/*
 * Finds the single response for the certificate held in the revocation info, then branches on the
 * CertStatus tag. A good status marks the certificate valid. A revoked status records valid or
 * revoked depending on the revocation time. Any other tag, such as unknown, throws. Results are
 * written into the CertificateAndRevInfo rather than returned.
 */
package ocspvalidation;

import com.brisarex.crypto.certificatePath.CertificateAndRevInfo;
import com.brisarex.crypto.revocation.CertificateRevocationException;
import com.brisarex.dortara.web.common.CertificateStatusEnum;

import java.text.ParseException;
import java.util.Date;

import ocsp.OcspResponse;

import org.bouncycastle.asn1.ocsp.CertStatus;
import org.bouncycastle.asn1.ocsp.RevokedInfo;
import org.bouncycastle.asn1.ocsp.SingleResponse;

/**
 * Applies an OCSP response to one certificate of a path and records the outcome in its revocation
 * info.
 */
public class OcspValidator {

  private final CertificateAndRevInfo info;
  private final Date validationDate;

  public OcspValidator(CertificateAndRevInfo info, Date validationDate) {
    this.info = info;
    this.validationDate = validationDate;
  }

  /**
   * @throws CertificateRevocationException when the response holds no usable answer for the
   *     certificate (not a basic response, no entry for it, or status unknown)
   */
  public void validate(OcspResponse response) throws CertificateRevocationException {
    SingleResponse single = response.findSingleResponse(info.getCertificateHolder());
    if (single == null) {
      throw new CertificateRevocationException("OCSP response does not contain the certificate status");
    }
    CertStatus status = single.getCertStatus();
    switch (status.getTagNo()) {
      case 0:
        info.applyOcspResult(response, CertificateStatusEnum.VALID);
        break;
      case 1:
        RevokedInfo revoked = RevokedInfo.getInstance(status.getStatus());
        Date revocationDate;
        try {
          revocationDate = revoked.getRevocationTime().getDate();
        } catch (ParseException e) {
          throw new CertificateRevocationException("Invalid revocation time in OCSP response");
        }
        // Without a validation date the current time is used. A revocation after that date still
        // counts as valid: revoked on the 10th but validated on the 5th gives VALID.
        Date date = validationDate != null ? validationDate : new Date();
        if (revocationDate.after(date)) {
          info.applyOcspResult(response, CertificateStatusEnum.VALID);
        } else {
          info.applyOcspRevocation(response, revocationDate, revoked.getRevocationReason());
        }
        break;
      default:
        throw new CertificateRevocationException("OCSP responder does not know the certificate");
    }
  }
}
