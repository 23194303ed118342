package com.brisarex.dortara.web.sign;

/**
 * Result of signing a hash: the result code, a message and, on success, the signature value.
 */
public class SignHashResponse {
  private final SignHashResult result;
  private final String message;
  private final byte[] signedDocument;

  /**
   * The signed document stays null; this form is for results that carry no signature.
   */
  public SignHashResponse(SignHashResult result, String message) {
    this(result, message, null);
  }

  public SignHashResponse(SignHashResult result, String message, byte[] signedDocument) {
    this.result = result;
    this.message = message;
    this.signedDocument = signedDocument;
  }

  public SignHashResult getResult() {
    return result;
  }

  public String getMessage() {
    return message;
  }

  /**
   * Returns the stored array itself; null when none was given.
   */
  public byte[] getSignedDocument() {
    return signedDocument;
  }
}
