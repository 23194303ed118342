package app.textreport;

import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;

/**
 * A report that is signed before it is attached: first the data to sign is taken for the signing
 * certificate, then the signature value is turned into the signed document.
 */
public interface SignedReportOutput extends ReportOutput {

  ToBeSigned getDataToSign(CertificateToken certificateToken);

  /**
   * signedBytesValue must be the signature over the bytes from getDataToSign, made with that
   * certificate's key.
   */
  DSSDocument signDocument(SignatureValue signedBytesValue) throws Exception;
}
