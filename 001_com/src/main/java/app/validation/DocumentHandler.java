package app.validation;

import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.crypto.signcontainers.xades.validator.XadesValidationResult;
import com.brisarex.dortara.crypto.policy.AlgAndLength;
import com.brisarex.dortara.crypto.policy.CertificateTrustPoint;
import com.brisarex.dortara.crypto.policy.EtsiSignaturePolicy;
import com.brisarex.dortara.crypto.policy.SignaturePolicy2;
import com.brisarex.dortara.x509.CertificateHolder;

import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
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
      rules = new EtsiSignaturePolicy(policy.getPolicyBytes());
    } catch (Exception e) {
      violated.add("Signature policy cannot be parsed: " + e.getMessage());
      return new SignaturePolicyResult(policy.getPolicyOid() == null ? null : policy.getPolicyOid().getId(), policy.getPolicyBytes(), violated);
    }
    List<CertificateHolder> path = certificatePath == null ? null : certificatePath.getCertificates();
    checkKeyLength(rules, path, violated);
    checkTrustPoints(rules, path, violated);
    return new SignaturePolicyResult(rules.getOid(), policy.getPolicyBytes(), violated);
  }

  private static void checkKeyLength(EtsiSignaturePolicy rules, List<CertificateHolder> path, List<String> violated) {
    List<AlgAndLength> constraints = rules.getSignerAlgConstraints();
    if (constraints == null || path == null || path.isEmpty()) {
      return;
    }
    CertificateHolder signer = path.get(0);
    String keyAlgorithm = signer.getPublicKeyAlgorithmOid();
    for (AlgAndLength constraint : constraints) {
      if (constraint.getOid().equals(keyAlgorithm) && constraint.getKeyLength() > 0) {
        int keyLength = keyLength(signer);
        if (keyLength >= 0 && keyLength < constraint.getKeyLength()) {
          violated.add("Signer key length " + keyLength + " is below the policy minimum " + constraint.getKeyLength());
        }
        return;
      }
    }
  }

  private static void checkTrustPoints(EtsiSignaturePolicy rules, List<CertificateHolder> path, List<String> violated) {
    List<CertificateTrustPoint> trustPoints = rules.getSignerTrustPoints();
    if (trustPoints == null || trustPoints.isEmpty()) {
      return;
    }
    if (path == null || path.isEmpty()) {
      violated.add("Signer certificate path is not known, trust points cannot be checked");
      return;
    }
    try {
      byte[] root = path.get(path.size() - 1).getEncoded();
      for (CertificateTrustPoint trustPoint : trustPoints) {
        if (Arrays.equals(trustPoint.getCertificate().getEncoded(), root)) {
          return;
        }
      }
    } catch (Exception e) {
      violated.add("Trust points cannot be compared: " + e.getMessage());
      return;
    }
    violated.add("Signer certificate path does not end in a trust point of the policy");
  }

  private static int keyLength(CertificateHolder certificate) {
    try {
      PublicKey key = certificate.getPublicKey();
      if (key instanceof RSAPublicKey) {
        return ((RSAPublicKey) key).getModulus().bitLength();
      }
      if (key instanceof ECPublicKey) {
        return ((ECPublicKey) key).getParams().getOrder().bitLength();
      }
    } catch (Exception e) {
      return -1;
    }
    return -1;
  }
}
