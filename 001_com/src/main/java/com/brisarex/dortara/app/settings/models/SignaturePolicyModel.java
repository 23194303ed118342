/*
 * Wraps a signature policy document parsed from DER bytes. The policy name serves as display name,
 * as getSettings value and as model id. getDocument rebuilds a savable file from the stored policy
 * bytes.
 */
package com.brisarex.dortara.app.settings.models;

import app.conversion.ByteArrayDocument;
import app.documents.Document2;
import com.brisarex.components.mvcpattern.BaseObservableModel;
import com.brisarex.dortara.app.settings.interfaces.SignPolicy;
import com.brisarex.dortara.crypto.policy.SignaturePolicyDocument;
import com.brisarex.dortara.database.entity.SignaturePolicy;
import com.google.common.base.Throwables;

/**
 * A signature policy parsed from its DER encoding.
 */
public class SignaturePolicyModel extends BaseObservableModel implements SignPolicy {

  private final SignaturePolicyDocument policyDocument;

  private SignaturePolicyModel(SignaturePolicyDocument policyDocument) {
    this.policyDocument = policyDocument;
    // Runs after policyDocument is assigned, because getSettings reads it to set the id.
    setId(getSettings());
  }

  /**
   * Parses a DER signature policy; a document that is not one is reported unchecked.
   */
  public static SignaturePolicyModel fromBytes(byte[] policyBytes) {
    try {
      // Bytes that do not parse as a policy document surface as an unchecked exception through
      // Throwables.propagate.
      return new SignaturePolicyModel(new SignaturePolicyDocument(policyBytes));
    } catch (Exception e) {
      throw Throwables.propagate(e);
    }
  }

  public static SignaturePolicyModel fromPolicy(SignaturePolicy policy) {
    return fromBytes(policy.getData());
  }

  @Override
  public String getName() {
    return policyDocument.getPolicyName();
  }

  @Override
  public String getSettings() {
    // Returns the policy name from the document, the same value as getName.
    return policyDocument.getPolicyName();
  }

  @Override
  public SignaturePolicyDocument getPolicyDocument() {
    return policyDocument;
  }

  @Override
  public Document2 getDocument() {
    // A policy named "P1" is offered as the file "P1.der", holding the original policy bytes.
    return new ByteArrayDocument(getSettings() + ".der", policyDocument.getPolicyBytes());
  }

  @Override
  public String toString() {
    return getName();
  }
}
