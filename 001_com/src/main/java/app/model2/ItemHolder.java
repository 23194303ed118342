package app.model2;

import com.brisarex.dortara.app.interfaces.models.CertificateDetails;

/**
 * A chosen signing certificate together with the label of its source.
 */
public interface ItemHolder {
  CertificateDetails getCertificate();

  void setCertificate(CertificateDetails certificate);

  String getLabel();
}
