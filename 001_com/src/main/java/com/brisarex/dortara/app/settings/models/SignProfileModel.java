/*
 * Holds one signing profile in fields named after policies, mapped to and from
 * SignProfileXsdModel. policyName is the profile name, policyEnabled the include-timestamp flag
 * and policyDescription the timestamp server key. policyDefault is the use-policy flag,
 * policyOrder the signature policy id, and policyValue and policyFallbackValue the default and PDF
 * container formats. certificatePathSettings has no stored counterpart, so only copyProfile
 * carries it over.
 */
package com.brisarex.dortara.app.settings.models;

import app.documents.Document2;
import app.enums.SignatureContainerType;
import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.app.settings.generated.SignProfileXsdModel;
import com.brisarex.dortara.app.settings.interfaces.SignatureSettingsInterface;
import com.brisarex.dortara.app.utils.SignRequest;
import com.brisarex.dortara.app.utils.SigningProfileHolder;

/**
 * One signing profile: container format (and the one for PDF files), time stamp on/off with the
 * chosen server key, and signature policy on/off with its order.
 */
public class SignProfileModel extends BaseObservableModel<String> implements SignatureSettingsInterface {
  private String policyName;
  private Boolean policyEnabled;
  private String policyDescription;
  private Boolean policyDefault;
  /**
   * Holds the stored signPolicyId. A stored -1 stays -1 here and is not turned back into null.
   */
  private Integer policyOrder;
  private SignatureContainerType policyValue;
  private SignatureContainerType policyFallbackValue;
  /**
   * Never written by toXsdModel or read by fromXsdModel, so it is lost when a profile goes through
   * the user preferences.
   */
  private SigningProfileHolder certificatePathSettings;

  public SignProfileModel() {
  }

  /**
   * Copies every setting (and the id) from one profile to another; returns the target.
   */
  public static SignatureSettingsInterface copyProfile(SignatureSettingsInterface from, SignatureSettingsInterface to) {
    // The id is copied too, so the target then matches the same stored profile in the list models.
    to.setId((String) from.getId3());
    to.setPolicyName(from.getPolicyName());
    to.setPolicyEnabled(from.isPolicyEnabled());
    to.setPolicyDescription(from.getPolicyDescription());
    to.setPolicyDefault(from.isPolicyDefault());
    to.setPolicyOrder(from.getPolicyOrder());
    to.setPolicyValue(from.getPolicyValue());
    to.setPolicyFallbackValue(from.getPolicyFallbackValue());
    // The target gets the same SigningProfileHolder reference the source returns.
    to.setCertificatePathSettings(from.getCertificatePathSettings());
    return to;
  }

  /**
   * Fills the model from the stored profile; returns the model.
   */
  public static SignProfileModel fromXsdModel(SignProfileXsdModel xsdModel, SignProfileModel model) {
    model.setId(xsdModel.getId());
    model.setPolicyName(xsdModel.getName());
    model.setPolicyEnabled(xsdModel.isIncludeTimeStamp());
    model.setPolicyDescription(xsdModel.getTimeServer());
    model.setPolicyDefault(xsdModel.isUseThisPolicy());
    model.setPolicyOrder(xsdModel.getSignPolicyId());
    // The stored integer ids of the two formats are turned back into container types by
    // SignatureContainerType.fromId.
    model.setPolicyValue(SignatureContainerType.fromId(xsdModel.getDefaultSignFormat()));
    model.setPolicyFallbackValue(SignatureContainerType.fromId(xsdModel.getPdfSignFormat()));
    return model;
  }

  /**
   * Writes the profile into the stored form; returns the stored form.
   */
  public static SignProfileXsdModel toXsdModel(SignatureSettingsInterface model, SignProfileXsdModel xsdModel) {
    xsdModel.setId((String) model.getId3());
    xsdModel.setName(model.getPolicyName());
    // A null flag is stored as false, so a profile never edited saves without a timestamp.
    xsdModel.setIncludeTimeStamp(Boolean.TRUE.equals(model.isPolicyEnabled()));
    xsdModel.setTimeServer(model.getPolicyDescription());
    xsdModel.setUseThisPolicy(Boolean.TRUE.equals(model.isPolicyDefault()));
    // A null policy order is stored as -1. Loading it back gives policyOrder = -1, not null.
    xsdModel.setSignPolicyId(model.getPolicyOrder() == null ? -1 : model.getPolicyOrder());
    // A missing format is stored as 0. On load, fromId(0) decides which type it becomes.
    xsdModel.setDefaultSignFormat(model.getPolicyValue() == null ? 0 : model.getPolicyValue().getId2());
    xsdModel.setPdfSignFormat(model.getPolicyFallbackValue() == null ? 0 : model.getPolicyFallbackValue().getId2());
    return xsdModel;
  }

  @Override
  public String getPolicyName() {
    return policyName;
  }

  @Override
  public Boolean isPolicyEnabled() {
    return policyEnabled;
  }

  @Override
  public String getPolicyDescription() {
    return policyDescription;
  }

  @Override
  public Boolean isPolicyDefault() {
    return policyDefault;
  }

  @Override
  public Integer getPolicyOrder() {
    return policyOrder;
  }

  @Override
  public SignatureContainerType getPolicyValue() {
    return policyValue;
  }

  @Override
  public SignatureContainerType getPolicyFallbackValue() {
    return policyFallbackValue;
  }

  @Override
  public SigningProfileHolder getCertificatePathSettings() {
    return certificatePathSettings;
  }

  @Override
  public void setPolicyName(String value) {
    this.policyName = value;
  }

  @Override
  public void setPolicyEnabled(Boolean value) {
    this.policyEnabled = value;
  }

  @Override
  public void setPolicyDescription(String value) {
    this.policyDescription = value;
  }

  @Override
  public void setPolicyDefault(Boolean value) {
    this.policyDefault = value;
  }

  @Override
  public void setPolicyOrder(Integer value) {
    this.policyOrder = value;
  }

  @Override
  public void setPolicyValue(SignatureContainerType value) {
    this.policyValue = value;
  }

  @Override
  public void setPolicyFallbackValue(SignatureContainerType value) {
    this.policyFallbackValue = value;
  }

  @Override
  public void setCertificatePathSettings(SigningProfileHolder value) {
    this.certificatePathSettings = value;
  }

  /**
   * The container type this profile gives the document (by its file extension).
   */
  @Override
  public SignatureContainerType resolveContainerType(Document2 document2) {
    // Delegates to SignRequest.resolveFormat, which gets this profile with its default and PDF
    // formats.
    return SignRequest.resolveFormat(document2, this);
  }
}
