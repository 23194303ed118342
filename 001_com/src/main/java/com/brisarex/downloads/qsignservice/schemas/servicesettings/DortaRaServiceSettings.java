/*
 * Top-level settings object that JAXB fills from the settings XML: each field holds one settings
 * block and is null when its element is missing. Elements are written in propOrder order, and JAXB
 * requires every mapped field to be listed there, so a new block needs its name added to propOrder
 * as well as a field. The getters and setters only pass the blocks through, with no defaults or
 * checks.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Service settings: one settings block per worker group; read from DortaRaServiceSettings.xml (root element serviceSettings).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DortaRaServiceSettings", propOrder = { "dortaraService", "databaseRunEntitySettings", "signerRunEntitySettings", "timeStampRunEntitySettings", "signDocumentRunEntitySettings", "networkRunEntitySettings", "certificatePathRunEntitySettings", "ralsaLiaRunEntitySettings", "trustedListRunEntitySettings", "signatureValidationSettings", "signatureCreationSettings" })
public class DortaRaServiceSettings {

  // Holds the API block; with field access the element name is dortaraService, taken from this
  // field, not from the type.
  protected ApiServiceRunEntitySettings dortaraService;
  protected DatabaseRunEntitySettings databaseRunEntitySettings;
  protected SignerRunEntitySettings signerRunEntitySettings;
  protected TimeStampRunEntitySettings timeStampRunEntitySettings;
  protected SignDocumentRunEntitySettings signDocumentRunEntitySettings;
  protected NetworkRunEntitySettings networkRunEntitySettings;
  protected CertificatePathRunEntitySettings certificatePathRunEntitySettings;
  // The XML element name comes from this field, ralsaLiaRunEntitySettings, not from its type
  // UpdateCrlRunEntitySettings, so renaming the field changes which element is read.
  protected UpdateCrlRunEntitySettings ralsaLiaRunEntitySettings;
  protected TrustedListRunEntitySettings trustedListRunEntitySettings;
  // The validation and creation settings come last in propOrder, after all worker-group blocks.
  protected SignatureValidationSettings signatureValidationSettings;
  protected SignatureCreationSettings signatureCreationSettings;

  // Returns null when the settings XML has no dortaraService element.
  public ApiServiceRunEntitySettings getDortaraService() {
    return dortaraService;
  }

  public void setDortaraService(ApiServiceRunEntitySettings value) {
    this.dortaraService = value;
  }

  public DatabaseRunEntitySettings getDatabaseRunEntitySettings() {
    return databaseRunEntitySettings;
  }

  public void setDatabaseRunEntitySettings(DatabaseRunEntitySettings value) {
    this.databaseRunEntitySettings = value;
  }

  public SignerRunEntitySettings getSignerRunEntitySettings() {
    return signerRunEntitySettings;
  }

  public void setSignerRunEntitySettings(SignerRunEntitySettings value) {
    this.signerRunEntitySettings = value;
  }

  public TimeStampRunEntitySettings getTimeStampRunEntitySettings() {
    return timeStampRunEntitySettings;
  }

  public void setTimeStampRunEntitySettings(TimeStampRunEntitySettings value) {
    this.timeStampRunEntitySettings = value;
  }

  public SignDocumentRunEntitySettings getSignDocumentRunEntitySettings() {
    return signDocumentRunEntitySettings;
  }

  public void setSignDocumentRunEntitySettings(SignDocumentRunEntitySettings value) {
    this.signDocumentRunEntitySettings = value;
  }

  public NetworkRunEntitySettings getNetworkRunEntitySettings() {
    return networkRunEntitySettings;
  }

  public void setNetworkRunEntitySettings(NetworkRunEntitySettings value) {
    this.networkRunEntitySettings = value;
  }

  public CertificatePathRunEntitySettings getCertificatePathRunEntitySettings() {
    return certificatePathRunEntitySettings;
  }

  public void setCertificatePathRunEntitySettings(CertificatePathRunEntitySettings value) {
    this.certificatePathRunEntitySettings = value;
  }

  public UpdateCrlRunEntitySettings getRalsaLiaRunEntitySettings() {
    return ralsaLiaRunEntitySettings;
  }

  // Replaces the whole block; the settings it held before are dropped, not merged.
  public void setRalsaLiaRunEntitySettings(UpdateCrlRunEntitySettings value) {
    this.ralsaLiaRunEntitySettings = value;
  }

  public TrustedListRunEntitySettings getTrustedListRunEntitySettings() {
    return trustedListRunEntitySettings;
  }

  public void setTrustedListRunEntitySettings(TrustedListRunEntitySettings value) {
    this.trustedListRunEntitySettings = value;
  }

  public SignatureValidationSettings getSignatureValidationSettings() {
    return signatureValidationSettings;
  }

  public void setSignatureValidationSettings(SignatureValidationSettings value) {
    this.signatureValidationSettings = value;
  }

  public SignatureCreationSettings getSignatureCreationSettings() {
    return signatureCreationSettings;
  }

  public void setSignatureCreationSettings(SignatureCreationSettings value) {
    this.signatureCreationSettings = value;
  }
}
