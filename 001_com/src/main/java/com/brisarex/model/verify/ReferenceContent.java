package com.brisarex.model.verify;

/**
 * A document referenced by a signature (schema, transformation, validation or timestamp data) and
 * the results of looking it up and checking it. Null flags mean the check was not done.
 */
public class ReferenceContent {

  /**
   * The uri is fixed at construction; all other state starts null and is filled in as the lookup
   * and checks proceed.
   */
  private final String uri;
  private byte[] content;
  private Boolean found;
  private Boolean valid;
  private Boolean trusted;
  private Boolean resolved;
  private Boolean hashValid;
  private String error;

  public ReferenceContent(String uri) {
    this.uri = uri;
  }

  public String getUri() {
    return uri;
  }

  /**
   * Returns the stored array itself rather than a copy, so changes to it show through here.
   */
  public byte[] getContent() {
    return content;
  }

  public void setContent(byte[] content) {
    this.content = content;
  }

  /**
   * Each getX/isX pair returns the same field.
   */
  public Boolean getFound() {
    return found;
  }

  public Boolean isFound() {
    return found;
  }

  public void setFound(Boolean found) {
    this.found = found;
  }

  public Boolean getValid() {
    return valid;
  }

  public Boolean isValid() {
    return valid;
  }

  public void setValid(Boolean valid) {
    this.valid = valid;
  }

  public Boolean getTrusted() {
    return trusted;
  }

  public Boolean isTrusted() {
    return trusted;
  }

  public void setTrusted(Boolean trusted) {
    this.trusted = trusted;
  }

  public void setResolved(Boolean resolved) {
    this.resolved = resolved;
  }

  public Boolean getHashValid() {
    return hashValid;
  }

  /**
   * isDigestValid and getHashValid both read the field that setDigestValid writes.
   */
  public Boolean isDigestValid() {
    return hashValid;
  }

  public void setDigestValid(Boolean hashValid) {
    this.hashValid = hashValid;
  }

  public void setError(String error) {
    this.error = error;
  }

  /**
   * The error recorded for this reference, or null.
   */
  public String getMessage() {
    return error;
  }
}
