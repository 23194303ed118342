package app.collector;

import com.brisarex.dortara.web.verify.SignatureValidationStatus;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.model.verify.SignatureResult;
import com.brisarex.model.verify.ValidationReport;

import java.util.Date;
import java.util.List;

/**
 * Derives, from the verification reports of a signature's time-stamps, the time the signature is
 * validated at and the time-stamp result that stands for it: the earliest valid time-stamp at
 * which the signer certificate was valid proves the signature existed then; without one, the
 * requested date (or now) is kept and the first time-stamp result, if any, is returned.
 */
public class ValidationDataCollector {

  private final CertificateHolder signerCertificate;
  private SignatureResult signatureResult;
  private Date validationDate;

  public ValidationDataCollector(CertificateHolder signerCertificate) {
    this.signerCertificate = signerCertificate;
  }

  public void collect(Date requestDate, List<ValidationReport> timestampReports) {
    // Reset on every call, so nothing carries over from an earlier collect.
    validationDate = requestDate != null ? requestDate : new Date();
    signatureResult = null;
    if (timestampReports == null) {
      return;
    }
    SignatureResult best = null;
    SignatureResult first = null;
    for (ValidationReport report : timestampReports) {
      // Reports that failed to process or hold no results are skipped, even when choosing the
      // first result.
      if (report == null || report.getResultType() != ValidationReport.ResultType.PROCESS_OK || report.getResults().isEmpty()) {
        continue;
      }
      // Only the first result of each report is considered.
      SignatureResult result = report.getResults().get(0);
      if (first == null) {
        first = result;
      }
      Date time = result.getValidationDate();
      // The earliest valid time wins. Ties keep the earlier report, since before is strict.
      if (result.getStatus() == SignatureValidationStatus.VALID && time != null && signerValidAt(time)
          && (best == null || time.before(best.getValidationDate()))) {
        best = result;
      }
    }
    if (best != null) {
      signatureResult = best;
      // The date only moves back: a best time later than the requested date leaves the requested
      // date.
      if (best.getValidationDate().before(validationDate)) {
        validationDate = best.getValidationDate();
      }
    } else {
      // With no qualifying time-stamp, the first processed result is kept but the date is
      // unchanged.
      signatureResult = first;
    }
  }

  private boolean signerValidAt(Date time) {
    // Without a signer certificate, every time qualifies.
    return signerCertificate == null || signerCertificate.toX509CertificateHolder().isValidOn(time);
  }

  /** The time-stamp result chosen by collect, or null without time-stamps. */
  public SignatureResult getSignatureResult() {
    return signatureResult;
  }

  public Date getValidationDate() {
    return validationDate;
  }
}
