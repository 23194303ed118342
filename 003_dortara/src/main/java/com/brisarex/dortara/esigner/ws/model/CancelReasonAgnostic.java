package com.brisarex.dortara.esigner.ws.model;

/**
 * Why a transaction is cancelled; the name is sent to the portal as it is (SOAP signatureInfo,
 * REST cancel_reason).
 */
public enum CancelReasonAgnostic {
  /**
   * Renaming this constant changes the text the portal receives.
   */
  USER_CANCEL_SIGN
}
