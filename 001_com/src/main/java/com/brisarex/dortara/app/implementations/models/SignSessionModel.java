/*
 * Holds the state of one signing session as an observable model behind SignStateModel. That state
 * covers the certificate and its details, the signature settings, the sign place, the files and
 * their selection profile, the output path, the signing date, and the flags that allow or automate
 * actions. The model only stores values and runs no logic of its own. copyState moves the session
 * between any two SignStateModel implementations through their getters and setters.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.app.interfaces.models.CertificateDetails;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.interfaces.models.SignPlaceModel;
import com.brisarex.dortara.app.interfaces.models.SignStateModel;
import com.brisarex.dortara.app.listcomponents.FilesListComponent;
import com.brisarex.dortara.app.settings.interfaces.SignatureSettingsInterface;
import com.brisarex.dortara.app.utils.SigningProfileHolder;
import app.enums.CommitmentType2;

import java.util.Date;
import java.util.List;

public class SignSessionModel extends BaseObservableModel implements SignStateModel {
  private CertificateForSignModelInterface certificate;
  private CertificateDetails signerModel;
  private CommitmentType2 certificateType;
  private SignatureSettingsInterface settings;
  private SignPlaceModel signPlace;
  private SigningProfileHolder fileSelection;
  private List<FilesListComponent.FileItem> files;
  /**
   * signAllowed, autoVerify and autoSign start as false rather than null, so getters called before
   * any setter return false. Every other field starts as null.
   */
  private Boolean signAllowed = false;

  /**
   * A plain string format name, with nothing here checking it against known formats.
   */
  private String signatureFormat;
  private String outputPath;
  private Boolean autoVerify = false;
  private Boolean autoSign = false;

  /**
   * Not transferred by copyState, so a target keeps its own signing date.
   */
  private Date signingDate;

  public SignSessionModel() {
  }


  @Override
  public List<FilesListComponent.FileItem> getFiles() {
    return files;
  }

  @Override
  public void setFiles(List<FilesListComponent.FileItem> files) {
    this.files = files;
  }

  @Override
  public CertificateForSignModelInterface getCertificate() {
    return certificate;
  }

  @Override
  public CertificateDetails getSignerModel() {
    return signerModel;
  }

  @Override
  public void setCertificate(CertificateForSignModelInterface certificate) {
    this.certificate = certificate;
  }

  @Override
  public void setSignerModel(CertificateDetails signerModel) {
    this.signerModel = signerModel;
  }

  @Override
  public CommitmentType2 getCertificateType() {
    return certificateType;
  }

  @Override
  public void setCertificateType(CommitmentType2 certificateType) {
    this.certificateType = certificateType;
  }

  @Override
  public SignatureSettingsInterface getSettings() {
    return settings;
  }

  @Override
  public void setSettings(SignatureSettingsInterface settings) {
    this.settings = settings;
  }

  @Override
  public SignPlaceModel getSignPlace() {
    return signPlace;
  }

  @Override
  public void setSignPlace(SignPlaceModel signPlace) {
    this.signPlace = signPlace;
  }

  @Override
  public Boolean getSignAllowed() {
    return signAllowed;
  }

  @Override
  public SigningProfileHolder getFileSelection() {
    return fileSelection;
  }

  @Override
  public void setSignAllowed(Boolean signAllowed) {
    this.signAllowed = signAllowed;
  }

  @Override
  public void setFileSelection(SigningProfileHolder fileSelection) {
    this.fileSelection = fileSelection;
  }

  @Override
  public String getSignatureFormat() {
    return signatureFormat;
  }

  @Override
  public void setSignatureFormat(String signatureFormat) {
    this.signatureFormat = signatureFormat;
  }

  @Override
  public String getOutputPath() {
    return outputPath;
  }

  @Override
  public void setOutputPath(String outputPath) {
    this.outputPath = outputPath;
  }

  @Override
  public Boolean getAutoVerify() {
    return autoVerify;
  }

  @Override
  public Boolean getAutoSign() {
    return autoSign;
  }

  @Override
  public void setAutoVerify(Boolean autoVerify) {
    this.autoVerify = autoVerify;
  }

  @Override
  public void setAutoSign(Boolean autoSign) {
    this.autoSign = autoSign;
  }

  @Override
  public Date getSigningDate() {
    return signingDate;
  }

  @Override
  public void setSigningDate(Date signingDate) {
    this.signingDate = signingDate;
  }

  /**
   * Copies each value from the interface except the signing date and returns the target. With this
   * class's setters, the target then shares the same files list, settings and certificate objects
   * as the source, so a change to that list shows in both. Values are assigned even when null, so
   * null fields in the source overwrite values in the target.
   */
  public static SignStateModel copyState(SignStateModel from, SignStateModel to) {
    to.setCertificate(from.getCertificate());
    to.setSignerModel(from.getSignerModel());
    to.setSettings(from.getSettings());
    to.setCertificateType(from.getCertificateType());
    to.setSignPlace(from.getSignPlace());
    to.setFiles(from.getFiles());
    to.setSignAllowed(from.getSignAllowed());
    to.setFileSelection(from.getFileSelection());
    to.setSignatureFormat(from.getSignatureFormat());
    to.setOutputPath(from.getOutputPath());
    to.setAutoVerify(from.getAutoVerify());
    to.setAutoSign(from.getAutoSign());

    return to;
  }
}
