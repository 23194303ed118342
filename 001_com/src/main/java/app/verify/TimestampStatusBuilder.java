/*
 * Builds the service status of one DSS timestamp. toTimeStampStatus reads the detailed report and
 * the diagnostic data through the shared ValidationReports suppliers. It copies the token fields,
 * builds the certificate path info, and only then maps the indication and sub-indication to a
 * status, because that mapping reads the path status back. Every certificate and path check uses
 * the validation date of the whole diagnostic data, not the timestamp's production time.
 */
package app.verify;

import app.validation.ValidationReports;

import com.brisarex.dortara.web.common.CertificatePathStatusEnum;
import com.brisarex.dortara.web.common.ThreeStateEnum;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;
import com.brisarex.dortara.web.verify.verifyV5.CertificateInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.CertificatePathInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.TimeStampStatusV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;

import eu.europa.esig.dss.detailedreport.DetailedReport;
import eu.europa.esig.dss.diagnostic.TimestampWrapper;
import eu.europa.esig.dss.diagnostic.jaxb.XmlChainItem;
import eu.europa.esig.dss.diagnostic.jaxb.XmlTimestamp;
import eu.europa.esig.dss.enumerations.Indication;
import eu.europa.esig.dss.enumerations.SubIndication;
import eu.europa.esig.dss.enumerations.TimestampQualification;
import eu.europa.esig.dss.jaxb.object.Message;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds the service status of one timestamp from the DSS reports: its token, time, certificate
 * path, the objects it covers, its validation indication and its qualification.
 */
public class TimestampStatusBuilder extends VerificationBase<TimeStampStatusV5> {

  /**
   * The DSS timestamp whose id is the key for every lookup in the detailed report and the
   * diagnostic XML model.
   */
  private final TimestampWrapper timestamp;

  public TimestampStatusBuilder(TimestampWrapper timestamp, ValidationReports context, List<VerifyDetailEnumV5> details) {
    super(context, details);
    this.timestamp = timestamp;
  }

  public TimeStampStatusV5 toTimeStampStatus() {
    // Both reports come from the context suppliers, so every timestamp built from one context is
    // checked against the same validation date.
    DetailedReport detailedReport = context.detailedReportWrapperSupplier.get().getValue();
    Date validationTime = context.diagnosticDataWrapperSupplier.get().getValue().getValidationDate();

    TimeStampStatusV5 status = new TimeStampStatusV5();
    status.setIdentifier(timestamp.getId());
    status.setTimestampFilename(timestamp.getFilename());
    status.setTimestampValue(timestamp.getBinaries());
    // The digest imprint is computed only when the token bytes are present; otherwise the dsid
    // stays unset.
    if (timestamp.getBinaries() != null) {
      status.setDsid(VerifyResultConverter.toDigestImprint(timestamp.getBinaries()));
    }
    status.setTimestampTime(timestamp.getProductionTime());
    status.setTimestampValidationTime(validationTime);
    // Must come before setSignatureStatus, which reads this path back through
    // status.getCertificatePathInfo() to decide between VALID and INCOMPLETE_VALIDATION.
    status.setCertificatePathInfo(buildCertificatePathInfo(validationTime));
    status.setTimestampedObjects(timestamp.getTimestampedObjects().stream()
        .map(o -> o.getToken().getId()).collect(Collectors.toList()));
    status.setSignatureStatus(toStatus(detailedReport.getBasicTimestampValidationIndication(timestamp.getId()),
        detailedReport.getBasicTimestampValidationSubIndication(timestamp.getId()),
        status.getCertificatePathInfo()));
    status.setQualified(toQualified(detailedReport.getTimestampQualification(timestamp.getId())));
    status.setWarnings(detailedReport.getAdESValidationWarnings(timestamp.getId()).stream()
        .map(Message::getValue).collect(Collectors.toList()));
    return status;
  }

  private CertificatePathInfoV5 buildCertificatePathInfo(Date validationTime) {
    // Picks the used timestamp whose id matches this one; when none matches, an empty chain gives
    // an empty certificate path, which is still passed to computeCertificatePathStatus.
    List<XmlChainItem> chain = context.diagnosticDataWrapperSupplier.get().getXmlModel().getUsedTimestamps().stream()
        .filter(t -> t.getId().equals(timestamp.getId()))
        .findFirst()
        .map(XmlTimestamp::getCertificateChain)
        .orElse(Collections.emptyList());
    List<CertificateInfoV5> certificatePath = chain.stream()
        .map(item -> new CertificateInfoBuilder(item.getCertificate(), context, details, validationTime).buildInfo())
        .collect(Collectors.toList());
    CertificatePathInfoV5 info = new CertificatePathInfoV5();
    info.setCertificatePath(certificatePath);
    info.setCertificatePathStatus(SignatureStatusBuilder.computeCertificatePathStatus(certificatePath, validationTime));
    return info;
  }

  /** Mapped like a signature: a passed timestamp with an invalid path is incomplete. */
  private static SignatureValidationStatus toStatus(Indication indication, SubIndication subIndication, CertificatePathInfoV5 path) {
    // Checked before the switch, because switching on a null enum throws a NullPointerException.
    if (indication == null) {
      return SignatureValidationStatus.UNABLE_TO_VERIFY;
    }
    switch (indication) {
      case TOTAL_PASSED:
      case PASSED:
        // A passed timestamp is VALID only with a Valid path; for example, PASSED with any other
        // path status gives INCOMPLETE_VALIDATION.
        return CertificatePathStatusEnum.Valid.equals(path.getCertificatePathStatus())
            ? SignatureValidationStatus.VALID : SignatureValidationStatus.INCOMPLETE_VALIDATION;
      case INDETERMINATE:
        // TRY_LATER means the result may change once more validation data is available, so it
        // counts as incomplete. Every other sub-indication, including null, gives
        // UNABLE_TO_VERIFY.
        return subIndication == SubIndication.TRY_LATER
            ? SignatureValidationStatus.INCOMPLETE_VALIDATION : SignatureValidationStatus.UNABLE_TO_VERIFY;
      case TOTAL_FAILED:
      case FAILED:
        return SignatureValidationStatus.INVALID;
      // Any indication not handled above also falls back to UNABLE_TO_VERIFY.
      default:
        return SignatureValidationStatus.UNABLE_TO_VERIFY;
    }
  }

  /**
   * QTSA gives TRUE and TSA gives FALSE; null or any other qualification gives UNKNOWN.
   */
  private static ThreeStateEnum toQualified(TimestampQualification qualification) {
    if (qualification == TimestampQualification.QTSA) {
      return ThreeStateEnum.TRUE;
    }
    if (qualification == TimestampQualification.TSA) {
      return ThreeStateEnum.FALSE;
    }
    return ThreeStateEnum.UNKNOWN;
  }
}
