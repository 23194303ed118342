package com.brisarex.model.verify;

/**
 * Result of the basic cryptographic checks of one signature: algorithms, signature value and
 * whether the signature and the signed digest (message digest, timestamp imprint or XML
 * references) are valid. Null flags mean the check was not done.
 */
public class BasicSignatureResult implements IntegrityResult {

  private String digestAlgorithm;
  private String encryptionAlgorithm;
  private String signatureValue;
  private Boolean signatureValid;
  private Boolean digestValid;

  public String getDigestAlgorithm() {
    return digestAlgorithm;
  }

  public void setDigestAlgorithm(String digestAlgorithm) {
    this.digestAlgorithm = digestAlgorithm;
  }

  public String getEncryptionAlgorithm() {
    return encryptionAlgorithm;
  }

  public void setEncryptionAlgorithm(String encryptionAlgorithm) {
    this.encryptionAlgorithm = encryptionAlgorithm;
  }

  /**
   * Signature algorithm of an XML signature; it is kept as the encryption algorithm.
   */
  public void setAlgorithm(String algorithm) {
    this.encryptionAlgorithm = algorithm;
  }

  public String getSignatureValue() {
    return signatureValue;
  }

  public void setSignatureValue(String signatureValue) {
    this.signatureValue = signatureValue;
  }

  public Boolean isSignatureValid() {
    return signatureValid;
  }

  public void setSignatureValid(Boolean signatureValid) {
    this.signatureValid = signatureValid;
  }

  public Boolean isDigestValid() {
    return digestValid;
  }

  /**
   * This is the IntegrityResult view of the signature check and returns the same value as
   * isSignatureValid.
   */
  @Override
  public Boolean getSignatureValid() {
    return signatureValid;
  }

  /**
   * The hash check of IntegrityResult is the digest check, whichever of the three setters below
   * filled it.
   */
  @Override
  public Boolean getHashValid() {
    return digestValid;
  }

  /**
   * The message digest, imprint and references setters all write the one digestValid field, so the
   * last setter called decides isDigestValid and getHashValid.
   */
  public void setMessageDigestValid(Boolean messageDigestValid) {
    this.digestValid = messageDigestValid;
  }

  public void setImprintValid(Boolean imprintValid) {
    this.digestValid = imprintValid;
  }

  public void setReferencesValid(Boolean referencesValid) {
    this.digestValid = referencesValid;
  }
}
