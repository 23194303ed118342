package app.validation;

import app.collector.ValidationDataCollector;

import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.model.verify.SignatureResult;
import com.brisarex.model.verify.ValidationReport;

import java.util.Date;
import java.util.List;

/**
 * Time of validation of a CMS signer from its signing time and its signature time-stamps (see
 * ValidationDataCollector): a valid time-stamp moves the validation time back to its own time.
 */
public class TrustValidator {

  private final ValidationDataCollector collector;

  public TrustValidator(CertificateHolder signerCertificate) {
    // Each validator has its own collector for a single signer.
    this.collector = new ValidationDataCollector(signerCertificate);
  }

  /** @param signingTime the claimed signing time, or null for the current time */
  public void setTimestampData(Date signingTime, List<ValidationReport> timestampReports) {
    collector.collect(signingTime, timestampReports);
  }

  /** The time-stamp result the validation time comes from, or null. */
  public SignatureResult getResult() {
    // Both results are read from the collector and only reflect the data given to
    // setTimestampData.
    return collector.getSignatureResult();
  }

  public Date getValidationDate() {
    return collector.getValidationDate();
  }
}
