package com.brisarex.model.verify;

/**
 * A document carried by a signature: its name, mime type and content.
 */
public interface SignedDocumentResult {

  String getName();

  String getMimeType();

  /**
   * SignatureAttachment returns its own array here, so callers should not modify the result.
   */
  byte[] getData();
}
