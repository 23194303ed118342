package com.brisarex.dortara.app.interfaces.models;

import app.enums.CommitmentType2;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.listcomponents.FilesListComponent;
import com.brisarex.dortara.app.settings.interfaces.SignatureSettingsInterface;
import com.brisarex.dortara.app.utils.SigningProfileHolder;
import com.google.common.base.Optional;

import java.util.Date;
import java.util.List;

/**
 * State of one signing run: the chosen certificate, the sign reason (commitment type), the
 * settings, the place, the files, the timestamp flag (signAllowed), the signing options
 * (fileSelection), the reason text (signatureFormat), the contact info (outputPath), the
 * qualified-signature flag (autoVerify), the long-term flag (autoSign) and the signing date.
 */
public interface SignStateModel {

  List<FilesListComponent.FileItem> getFiles();

  void setFiles(List<FilesListComponent.FileItem> files);

  CertificateForSignModelInterface getCertificate();

  void setCertificate(CertificateForSignModelInterface certificate);

  CertificateDetails getSignerModel();

  void setSignerModel(CertificateDetails signerModel);

  CommitmentType2 getCertificateType();

  void setCertificateType(CommitmentType2 certificateType);

  SignatureSettingsInterface getSettings();

  void setSettings(SignatureSettingsInterface settings);

  SignPlaceModel getSignPlace();

  void setSignPlace(SignPlaceModel signPlace);

  /**
   * Boxed flags here may be null; unbox only after a check.
   */
  Boolean getSignAllowed();

  void setSignAllowed(Boolean signAllowed);

  SigningProfileHolder getFileSelection();

  void setFileSelection(SigningProfileHolder fileSelection);

  String getSignatureFormat();

  void setSignatureFormat(String signatureFormat);

  String getOutputPath();

  void setOutputPath(String outputPath);

  Boolean getAutoVerify();

  void setAutoVerify(Boolean autoVerify);

  Boolean getAutoSign();

  void setAutoSign(Boolean autoSign);

  Date getSigningDate();

  void setSigningDate(Date signingDate);

  /**
   * Puts the settings built from a sign request into the state; an output path given in the
   * options replaces the state's one.
   */
  static void applyRequest(SignStateModel state, SignatureSettingsInterface settings, Optional<DortaRaOptions> options) {
    // Settings are always replaced, whatever the options hold.
    state.setSettings(settings);
    // The output path is kept when the options are absent or carry no output. options must be
    // Optional.absent() rather than null, since isPresent is called on it. getOutput is read only
    // after the presence check.
    if (options.isPresent() && options.get().getOutput().isPresent()) {
      state.setOutputPath(options.get().getOutput().get());
    }
  }
}
