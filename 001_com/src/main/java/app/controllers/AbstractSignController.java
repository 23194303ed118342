package app.controllers;

import app.context.DocumentHolder;
import com.brisarex.components.mvcpattern.BasicMvcController;
import com.brisarex.dortara.app.SignatureSettingsController;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.implementations.views.mainpanels.AbstractDocProcessingPanel;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.google.common.base.Optional;
import holders.MainWindowActionsListener;

/**
 * Common part of the sign controllers: the options the signing was started with, the panel that
 * holds the view, the status message of a mobile signing and the certificate checks.
 */
public abstract class AbstractSignController<M, V extends AbstractDocProcessingPanel<?, ?>> extends BasicMvcController<M, V> {

  /**
   * Absent until a subclass sets it; deactivate clears it again.
   */
  protected Optional<String> statusMessage = Optional.absent();

  private Optional<DortaRaOptions> signature = Optional.absent();

  private DocumentHolder signPanel;

  protected abstract boolean isSignEnabled();

  protected abstract SignatureSettingsController getSignSettingsController();

  public abstract void activate();

  /**
   * Drops the status message of the last mobile signing.
   */
  public void deactivate() {
    statusMessage = Optional.absent();
  }

  public Optional<DortaRaOptions> getSignature() {
    return signature;
  }

  public void setSignature(DortaRaOptions signature) {
    // A null signature is stored as absent, so getSignature never returns null.
    this.signature = Optional.fromNullable(signature);
  }

  public DocumentHolder getSignPanel() {
    return signPanel;
  }

  public void setSignPanel(DocumentHolder signPanel) {
    // Stays null until this or setParent is called; code that passes it on must allow null.
    this.signPanel = signPanel;
  }

  /**
   * Hosts the controller in the main window whose actions are given.
   */
  public void setParent(MainWindowActionsListener parent) {
    setSignPanel(DocumentHolder.of(parent));
  }

  protected boolean isQMobileCertificate(CertificateForSignModelInterface certificate) {
    // A null certificate counts as not mobile, so callers need no null check first.
    return certificate != null && certificate.getSource() == CertificateForSignModelInterface.CERT_SOURCE.QMOBILE_TOKEN;
  }

  /**
   * A certificate outside its validity period cannot sign.
   */
  protected void validateCertificate(CertificateForSignModelInterface certificate) {
    // The certificate itself must not be null. A missing or unparsed certificate is reported as
    // not selected before the validity is read.
    if (certificate.getCertificate() == null || certificate.getCertificate().getParsedCertificate() == null) {
      throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.certificateNotSelected());
    }
    if (!certificate.getCertificate().getParsedCertificate().getValidity().isValid()) {
      throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.certificateNotValid());
    }
  }
}
