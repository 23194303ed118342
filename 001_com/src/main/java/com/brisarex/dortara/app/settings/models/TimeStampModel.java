/*
 * Holds one time stamp server preset as plain fields with accessors and moves its values between
 * three shapes. copyTimeStamp copies one preset into another through the shared interface,
 * fromXsdModel fills this model from the generated stored form, and toXsdModel writes any preset
 * back into that stored form. Each static helper writes into the object it is given and returns
 * that same object, so calls can be chained and no new instance is made. The id, kept by the base
 * model, travels with the other values in all three helpers.
 */
package com.brisarex.dortara.app.settings.models;

import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.app.settings.generated.TimeStampXsdModel;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;

/**
 * One timestamp server preset as edited in the settings; the id is the key of the preset in the
 * user preferences.
 */
public class TimeStampModel extends BaseObservableModel<String> implements TimeStampSettingsInterface {
  /**
   * The fields carry no checks: every setter stores its argument as given, null included. The
   * strings start as null and the flag as false until a helper or setter fills them.
   */
  private String timeStampServerUrl;
  private String timeStampUserName;
  private String timeStampPassword;
  private String timeStampCertificatePath;
  private String timeStampCertificatePassword;
  private String timeStampPolicy;
  private String timeStampAuthMethod;
  private String timeStampHashAlgorithm;
  private boolean timeStampAuthRequired;
  private String timeStampProxyHost;

  /**
   * Builds an empty preset, ready to be passed as the target of fromXsdModel or copyTimeStamp.
   */
  public TimeStampModel() {
  }

  /**
   * Copies every setting (and the id) from one preset to another; returns the target.
   */
  public static TimeStampSettingsInterface copyTimeStamp(TimeStampSettingsInterface from, TimeStampSettingsInterface to) {
    // getId3 returns the id untyped and it is cast to String, so a non-String id fails here with
    // ClassCastException while null passes through.
    to.setId((String) from.getId3());
    to.setTimeStampServerUrl(from.getTimeStampServerUrl());
    to.setTimeStampUserName(from.getTimeStampUserName());
    to.setTimeStampPassword(from.getTimeStampPassword());
    to.setTimeStampCertificatePath(from.getTimeStampCertificatePath());
    to.setTimeStampCertificatePassword(from.getTimeStampCertificatePassword());
    to.setTimeStampPolicy(from.getTimeStampPolicy());
    to.setTimeStampAuthMethod(from.getTimeStampAuthMethod());
    to.setTimeStampHashAlgorithm(from.getTimeStampHashAlgorithm());
    to.setTimeStampAuthRequired(from.isTimeStampAuthRequired());
    return to;
  }

  /**
   * Fills the model from the stored preset; returns the model.
   */
  public static TimeStampModel fromXsdModel(TimeStampXsdModel xsdModel, TimeStampModel model) {
    // The stored names differ from the model's: url feeds the server URL and certificateLocation
    // feeds the certificate path; the rest map by name.
    model.setId(xsdModel.getId());
    model.setTimeStampServerUrl(xsdModel.getUrl());
    model.setTimeStampUserName(xsdModel.getUserName());
    model.setTimeStampPassword(xsdModel.getPassword());
    model.setTimeStampCertificatePath(xsdModel.getCertificateLocation());
    model.setTimeStampCertificatePassword(xsdModel.getCertificatePassword());
    model.setTimeStampPolicy(xsdModel.getPolicy());
    model.setTimeStampAuthMethod(xsdModel.getAuthMethod());
    model.setTimeStampHashAlgorithm(xsdModel.getHashAlgorithm());
    model.setTimeStampAuthRequired(xsdModel.isAuthRequired());
    return model;
  }

  /**
   * Writes the model into the stored preset; returns the preset.
   */
  public static TimeStampXsdModel toXsdModel(TimeStampSettingsInterface model, TimeStampXsdModel xsdModel) {
    // The same String cast of getId3 applies here as in copyTimeStamp.
    xsdModel.setId((String) model.getId3());
    // The stored name takes the server URL, so a preset written here is named by its address, and
    // editing the URL changes the name on the next write.
    xsdModel.setName(model.getTimeStampServerUrl());
    xsdModel.setUrl(model.getTimeStampServerUrl());
    xsdModel.setUserName(model.getTimeStampUserName());
    xsdModel.setPassword(model.getTimeStampPassword());
    xsdModel.setCertificateLocation(model.getTimeStampCertificatePath());
    xsdModel.setCertificatePassword(model.getTimeStampCertificatePassword());
    xsdModel.setPolicy(model.getTimeStampPolicy());
    xsdModel.setAuthMethod(model.getTimeStampAuthMethod());
    xsdModel.setHashAlgorithm(model.getTimeStampHashAlgorithm());
    // The flag is written last; the returned object is the xsdModel passed in, now overwritten in
    // every field set above.
    xsdModel.setAuthRequired(model.isTimeStampAuthRequired());
    return xsdModel;
  }

  @Override
  public String getTimeStampServerUrl() {
    return timeStampServerUrl;
  }

  @Override
  public void setTimeStampServerUrl(String value) {
    this.timeStampServerUrl = value;
  }

  @Override
  public String getTimeStampUserName() {
    return timeStampUserName;
  }

  @Override
  public void setTimeStampUserName(String value) {
    this.timeStampUserName = value;
  }

  @Override
  public String getTimeStampPassword() {
    return timeStampPassword;
  }

  @Override
  public void setTimeStampPassword(String value) {
    this.timeStampPassword = value;
  }

  @Override
  public String getTimeStampCertificatePath() {
    return timeStampCertificatePath;
  }

  @Override
  public void setTimeStampCertificatePath(String value) {
    this.timeStampCertificatePath = value;
  }

  @Override
  public String getTimeStampCertificatePassword() {
    return timeStampCertificatePassword;
  }

  @Override
  public void setTimeStampCertificatePassword(String value) {
    this.timeStampCertificatePassword = value;
  }

  @Override
  public String getTimeStampPolicy() {
    return timeStampPolicy;
  }

  @Override
  public void setTimeStampPolicy(String value) {
    this.timeStampPolicy = value;
  }

  @Override
  public String getTimeStampAuthMethod() {
    return timeStampAuthMethod;
  }

  @Override
  public void setTimeStampAuthMethod(String value) {
    this.timeStampAuthMethod = value;
  }

  @Override
  public String getTimeStampHashAlgorithm() {
    return timeStampHashAlgorithm;
  }

  @Override
  public void setTimeStampHashAlgorithm(String value) {
    this.timeStampHashAlgorithm = value;
  }

  @Override
  public boolean isTimeStampAuthRequired() {
    return timeStampAuthRequired;
  }

  @Override
  public void setTimeStampAuthRequired(boolean value) {
    this.timeStampAuthRequired = value;
  }

  @Override
  public String getTimeStampProxyHost() {
    return timeStampProxyHost;
  }
}
