package com.brisarex.model.verify;

import com.brisarex.dortara.web.verify.SignatureValidationStatus;

import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cms.CMSException;

import signing.SignedDataWrapper;

/**
 * Result of verifying a CMS signature (e.g. of a timestamp) together with the log of its basic
 * checks. Without signed data the result carries no verifier.
 */
public class SignatureVerificationResult extends CadesSignatureResult {

  private BasicSignatureResult validationLog;

  public SignatureVerificationResult(SignedData signedData, SignatureValidationStatus validationStatus, SignatureResultError errorType) {
    // The wrapper has to exist before the super call, so the conversion is done by a static
    // helper.
    super(validationStatus, errorType, toWrapper(signedData));
  }

  private static SignedDataWrapper toWrapper(SignedData signedData) {
    // A null SignedData gives a null wrapper instead of failing.
    if (signedData == null) {
      return null;
    }
    try {
      // The bare SignedData is wrapped in a ContentInfo of type signedData so that the wrapper
      // gets a full CMS structure.
      return new SignedDataWrapper(new ContentInfo(CMSObjectIdentifiers.signedData, signedData));
    } catch (CMSException e) {
      // The checked CMSException is rethrown unchecked, so the constructor declares no exception.
      throw new IllegalArgumentException("Invalid signed data", e);
    }
  }

  public BasicSignatureResult getValidationLog() {
    return validationLog;
  }

  public void setValidationLog(BasicSignatureResult validationLog) {
    this.validationLog = validationLog;
  }
}
