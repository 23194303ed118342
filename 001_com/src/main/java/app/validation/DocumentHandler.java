/*
 * Checks a XAdES signature against a policy. It parses the policy bytes, gathers rule breaches as
 * text in one list, and returns them together with the policy's OID and bytes.
 */
package app.validation;

import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.crypto.signcontainers.xades.validator.XadesValidationResult;
import com.brisarex.dortara.crypto.policy.AlgAndLength;
import com.brisarex.dortara.crypto.policy.EtsiSignaturePolicy;
import com.brisarex.dortara.crypto.policy.SignaturePolicy2;
import com.brisarex.dortara.x509.CertificateHolder;

import app.policy.StrictSignaturePolicyEvaluator;

import java.util.ArrayList;
import java.util.List;

import policy.SignaturePolicyResult;

/**
 * Checks a XAdES signature against an ETSI signature policy: the signer key must meet the minimal
 * length the policy sets for its key algorithm, and the signer's certificate path must end in one
 * of the policy's trust points.
 */
public class DocumentHandler {

  public SignaturePolicyResult validatePolicy(SignaturePolicy2 policy, XadesValidationResult signature, CertificatePathValidation certificatePath) {
    List<String> violated = new ArrayList<>();
    EtsiSignaturePolicy rules;
    try {
      // A parse failure ends the check at once with a single violation. The OID then comes from
      // the wrapper and may be null.
      rules = new EtsiSignaturePolicy(policy.getPolicyBytes());
    } catch (Exception e) {
      violated.add("Signature policy cannot be parsed: " + e.getMessage());
      return new SignaturePolicyResult(policy.getPolicyOid() == null ? null : policy.getPolicyOid().getId(), policy.getPolicyBytes(), violated);
    }
    // Without a path validation the path is null, and the key-length check is skipped.
    List<CertificateHolder> path = certificatePath == null ? null : certificatePath.getCertificates();
    checkKeyLength(rules, path, violated);
    StrictSignaturePolicyEvaluator.checkTrustPoints(rules, path, violated);
    return new SignaturePolicyResult(rules.getOid(), policy.getPolicyBytes(), violated);
  }

  private static void checkKeyLength(EtsiSignaturePolicy rules, List<CertificateHolder> path, List<String> violated) {
    List<AlgAndLength> constraints = rules.getSignerAlgConstraints();
    if (constraints == null || path == null || path.isEmpty()) {
      return;
    }
    // The first certificate of the path is taken as the signer.
    CertificateHolder signer = path.get(0);
    String keyAlgorithm = signer.getPublicKeyAlgorithmOid();
    for (AlgAndLength constraint : constraints) {
      // Only the first constraint whose OID matches decides, and the return below ends the search.
      // A length of zero or less sets no minimum.
      if (constraint.getOid().equals(keyAlgorithm) && constraint.getKeyLength() > 0) {
        int keyLength = StrictSignaturePolicyEvaluator.keyLength(signer);
        // A negative length counts as unknown and is not reported. For example, a 1024-bit key
        // against a 2048 minimum is reported as a violation.
        if (keyLength >= 0 && keyLength < constraint.getKeyLength()) {
          violated.add("Signer key length " + keyLength + " is below the policy minimum " + constraint.getKeyLength());
        }
        return;
      }
    }
  }
}
