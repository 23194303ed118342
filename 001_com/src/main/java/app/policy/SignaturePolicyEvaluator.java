/*
 * evaluate parses the policy bytes into ETSI rules, calls the subclass check once for each signer
 * info of the CMS signed data, and collects all violation texts in one list. That list goes into
 * the result together with the policy OID and bytes. checkMandatedSignedAttributes is a helper
 * that subclasses share.
 */
package app.policy;

import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.dortara.crypto.policy.EtsiSignaturePolicy;
import com.brisarex.dortara.crypto.policy.SignaturePolicy2;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.SignerInfo;

import policy.SignaturePolicyResult;
import signing.SignedDataWrapper;

/**
 * Checks the signers of a CMS signature against the rules of an ETSI signature policy and lists
 * the rules they violate. Subclasses choose which rules are checked.
 */
public abstract class SignaturePolicyEvaluator {

  public SignaturePolicyResult evaluate(SignaturePolicy2 policy, SignedDataWrapper signedData, CertificatePathValidation certificatePath) {
    List<String> violated = new ArrayList<>();
    EtsiSignaturePolicy rules;
    try {
      rules = new EtsiSignaturePolicy(policy.getPolicyBytes());
    } catch (Exception e) {
      // A policy that cannot be parsed gives one violation and no signer is checked; the OID then
      // comes from the policy object, or is null when it has none.
      violated.add("Signature policy cannot be parsed: " + e.getMessage());
      return new SignaturePolicyResult(policy.getPolicyOid() == null ? null : policy.getPolicyOid().getId(), policy.getPolicyBytes(), violated);
    }
    ASN1Set signerInfos = signedData.getSignedData().getSignerInfos();
    for (int i = 0; i < signerInfos.size(); i++) {
      // All signers write into one violation list, so the messages do not say which signer they
      // come from.
      check(rules, SignerInfo.getInstance(signerInfos.getObjectAt(i)), certificatePath, violated);
    }
    return new SignaturePolicyResult(rules.getOid(), policy.getPolicyBytes(), violated);
  }

  /** Adds a description of each rule the signer violates. */
  protected abstract void check(EtsiSignaturePolicy rules, SignerInfo signer, CertificatePathValidation certificatePath, List<String> violated);

  /** Every signed attribute the policy mandates must be present. */
  protected static void checkMandatedSignedAttributes(EtsiSignaturePolicy rules, SignerInfo signer, List<String> violated) {
    List<String> mandated = rules.getMandatedSignedAttr();
    // With no mandated list there is no rule to break.
    if (mandated == null) {
      return;
    }
    ASN1Set signedAttributes = signer.getAuthenticatedAttributes();
    for (String oid : mandated) {
      boolean present = false;
      if (signedAttributes != null) {
        // Stops at the first signed attribute whose type OID equals the mandated one; a signer
        // without signed attributes has each mandated OID reported missing.
        for (int i = 0; i < signedAttributes.size() && !present; i++) {
          present = Attribute.getInstance(signedAttributes.getObjectAt(i)).getAttrType().getId().equals(oid);
        }
      }
      if (!present) {
        violated.add("Mandated signed attribute missing: " + oid);
      }
    }
  }
}
