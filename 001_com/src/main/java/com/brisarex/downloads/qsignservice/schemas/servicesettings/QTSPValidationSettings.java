/*
 * Carries four optional strings that name a signature validation policy: an identifier, a name and
 * two URIs, one formal and one readable. JAXB fills them in propOrder, and ObjectFactory wraps the
 * whole object as the QTSPValidationSettings element scoped to SignatureValidationSettings.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Validation policy written into signed ETSI validation reports.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QTSPValidationSettings", propOrder = { "signatureValidationPolicyIdentifier", "signatureValidationPolicyName", "signatureValidationFormalPolicyUri", "signatureValidationReadablePolicyUri" })
public class QTSPValidationSettings {

  // Each of these four fields is null when its element is missing, and the setters store values as
  // given without checking URI syntax.
  protected String signatureValidationPolicyIdentifier;
  protected String signatureValidationPolicyName;
  // Both URIs are kept as plain strings, so a malformed URI causes no error while binding or
  // setting.
  protected String signatureValidationFormalPolicyUri;
  protected String signatureValidationReadablePolicyUri;

  public String getSignatureValidationPolicyIdentifier() {
    return signatureValidationPolicyIdentifier;
  }

  public void setSignatureValidationPolicyIdentifier(String value) {
    this.signatureValidationPolicyIdentifier = value;
  }

  public String getSignatureValidationPolicyName() {
    return signatureValidationPolicyName;
  }

  public void setSignatureValidationPolicyName(String value) {
    this.signatureValidationPolicyName = value;
  }

  public String getSignatureValidationFormalPolicyUri() {
    return signatureValidationFormalPolicyUri;
  }

  public void setSignatureValidationFormalPolicyUri(String value) {
    this.signatureValidationFormalPolicyUri = value;
  }

  public String getSignatureValidationReadablePolicyUri() {
    return signatureValidationReadablePolicyUri;
  }

  public void setSignatureValidationReadablePolicyUri(String value) {
    this.signatureValidationReadablePolicyUri = value;
  }
}
