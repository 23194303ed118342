package com.brisarex.dortara.crypto.policy;

/**
 * A DER-encoded ETSI signature policy document, parsed for display.
 */
public class SignaturePolicyDocument extends SignaturePolicy2 {

  public SignaturePolicyDocument(byte[] policyBytes) throws Exception {
    // All parsing is done by SignaturePolicy2, and its errors reach the caller.
    super(policyBytes);
  }
}
