package controllers;

import com.brisarex.components.mvcpattern.BasicMvcController;
import com.brisarex.dortara.app.implementations.models.CertificatePathModel;
import com.brisarex.dortara.app.implementations.views.certviewer.CertificateViewerPanel;
import com.brisarex.dortara.app.utils.CertUtils;

/**
 * Export actions of the certificate viewer: the selected certificate, and the CRL or OCSP response
 * that decided its status, each as binary or as text.
 */
public class CertificateViewerController extends BasicMvcController<CertificatePathModel, CertificateViewerPanel> {

  public void viewCertificate() {
    // Writes the binary form; saveCertificate below writes the text form of the same certificate.
    CertUtils.saveCertificateBinary(getView().getSelectedCertificate().certificate, getView());
  }

  public void saveCertificate() {
    CertUtils.saveCertificateText(getView().getSelectedCertificate().certificate, getView());
  }

  public void viewCertificateDetails() {
    CertificatePathModel.CertificatePathEntry entry = getView().getSelectedCertificate();
    // A CRL wins when the entry holds both. With neither, nothing is saved and the user is not
    // told.
    if (entry.crl.isPresent()) {
      CertUtils.saveCertificateDataBinary(entry.crl.get(), getView());
    } else if (entry.ocsp.isPresent()) {
      CertUtils.saveOcspBinary(entry.ocsp.get(), getView());
    }
  }

  public void saveCertificateDetails() {
    CertificatePathModel.CertificatePathEntry entry = getView().getSelectedCertificate();
    if (entry.crl.isPresent()) {
      CertUtils.saveCertificateDataText(entry.crl.get(), getView());
    } else if (entry.ocsp.isPresent()) {
      // There is no text form of an OCSP response; it is saved as it was received.
      CertUtils.saveOcspBinary(entry.ocsp.get(), getView());
    }
  }
}
