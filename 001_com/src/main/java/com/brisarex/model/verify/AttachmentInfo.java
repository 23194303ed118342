package com.brisarex.model.verify;

/**
 * A signed document that travels as an attachment inside the signature.
 */
public interface AttachmentInfo extends SignedDocumentResult {
}
