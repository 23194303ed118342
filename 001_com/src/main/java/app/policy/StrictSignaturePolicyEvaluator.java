/*
 * check applies three rules to each signer: the inherited mandated-attribute rule, the signer
 * algorithm constraints and the trust points. The last two read the certificate list of the path
 * validation, with the first entry taken as the signer and the last as the root; without a
 * validation the list is null.
 */
package app.policy;

import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.dortara.crypto.policy.AlgAndLength;
import com.brisarex.dortara.crypto.policy.CertificateTrustPoint;
import com.brisarex.dortara.crypto.policy.EtsiSignaturePolicy;
import com.brisarex.dortara.x509.CertificateHolder;

import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.cms.SignerInfo;

/**
 * Checks the mandated signed attributes, the signer algorithm constraints (algorithm and minimal
 * key length) and that the signer's certificate path ends in one of the policy's trust points.
 */
public class StrictSignaturePolicyEvaluator extends SignaturePolicyEvaluator {

  @Override
  protected void check(EtsiSignaturePolicy rules, SignerInfo signer, CertificatePathValidation certificatePath, List<String> violated) {
    checkMandatedSignedAttributes(rules, signer, violated);
    List<CertificateHolder> path = certificatePath == null ? null : certificatePath.getCertificates();
    checkAlgorithms(rules, signer, path, violated);
    checkTrustPoints(rules, path, violated);
  }

  private static void checkAlgorithms(EtsiSignaturePolicy rules, SignerInfo signer, List<CertificateHolder> path, List<String> violated) {
    List<AlgAndLength> constraints = rules.getSignerAlgConstraints();
    if (constraints == null || constraints.isEmpty()) {
      return;
    }
    String signatureAlgorithm = signer.getDigestEncryptionAlgorithm().getAlgorithm().getId();
    String digestAlgorithm = signer.getDigestAlgorithm().getAlgorithm().getId();
    String keyAlgorithm = path == null || path.isEmpty() ? null : path.get(0).getPublicKeyAlgorithmOid();
    AlgAndLength match = null;
    for (AlgAndLength constraint : constraints) {
      String oid = constraint.getOid();
      // The first matching constraint is kept until a match with a positive key length replaces it
      // and ends the loop; for example, matches with lengths 0 and then 2048 keep 2048.
      if (oid.equals(signatureAlgorithm) || oid.equals(digestAlgorithm) || oid.equals(keyAlgorithm)) {
        if (match == null || constraint.getKeyLength() > 0) {
          match = constraint;
        }
        if (match.getKeyLength() > 0) {
          break;
        }
      }
    }
    // When no constraint names any of the three algorithms, the violation text names only the
    // signature algorithm.
    if (match == null) {
      violated.add("Signature algorithm not allowed by policy: " + signatureAlgorithm);
      return;
    }
    // The key length is checked only when the kept constraint sets one and the signer certificate
    // is known, and a length of -1 is never reported; a 1024-bit RSA key against a minimum of 2048
    // adds a violation.
    if (match.getKeyLength() > 0 && path != null && !path.isEmpty()) {
      int keyLength = keyLength(path.get(0));
      if (keyLength >= 0 && keyLength < match.getKeyLength()) {
        violated.add("Signer key length " + keyLength + " is below the policy minimum " + match.getKeyLength());
      }
    }
  }

  /** Adds a violation unless the path's root is one of the policy's signer trust points. */
  public static void checkTrustPoints(EtsiSignaturePolicy rules, List<CertificateHolder> path, List<String> violated) {
    List<CertificateTrustPoint> trustPoints = rules.getSignerTrustPoints();
    if (trustPoints == null || trustPoints.isEmpty()) {
      return;
    }
    if (path == null || path.isEmpty()) {
      violated.add("Signer certificate path is not known, trust points cannot be checked");
      return;
    }
    try {
      // The encoded last certificate is compared byte for byte with each trust point's
      // certificate, and the first equal one returns with no violation.
      byte[] root = path.get(path.size() - 1).getEncoded();
      for (CertificateTrustPoint trustPoint : trustPoints) {
        if (Arrays.equals(trustPoint.getCertificate().getEncoded(), root)) {
          return;
        }
      }
    } catch (Exception e) {
      // An encoding failure ends the check with its own violation, in place of the one saying the
      // path does not end in a trust point.
      violated.add("Trust points cannot be compared: " + e.getMessage());
      return;
    }
    violated.add("Signer certificate path does not end in a trust point of the policy");
  }

  /** Key size in bits, or -1 when it cannot be told. */
  public static int keyLength(CertificateHolder certificate) {
    try {
      PublicKey key = certificate.getPublicKey();
      if (key instanceof RSAPublicKey) {
        // RSA uses the modulus size, EC the order of the curve's base point and DSA the size of
        // the prime p; any other key type gives -1.
        return ((RSAPublicKey) key).getModulus().bitLength();
      }
      if (key instanceof ECPublicKey) {
        return ((ECPublicKey) key).getParams().getOrder().bitLength();
      }
      if (key instanceof DSAPublicKey) {
        return ((DSAPublicKey) key).getParams().getP().bitLength();
      }
    } catch (Exception e) {
      return -1;
    }
    return -1;
  }
}
