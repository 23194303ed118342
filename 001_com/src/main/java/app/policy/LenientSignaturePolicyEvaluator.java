/*
 * Evaluator whose check for each signer applies only the mandated signed attribute rule; the
 * certificate path and the other policy rules are ignored.
 */
package app.policy;

import com.brisarex.crypto.certificatePath.CertificatePathValidation;
import com.brisarex.dortara.crypto.policy.EtsiSignaturePolicy;

import java.util.List;

import org.bouncycastle.asn1.cms.SignerInfo;

/**
 * Checks only the signed attributes the policy mandates.
 */
public class LenientSignaturePolicyEvaluator extends SignaturePolicyEvaluator {

  @Override
  protected void check(EtsiSignaturePolicy rules, SignerInfo signer, CertificatePathValidation certificatePath, List<String> violated) {
    checkMandatedSignedAttributes(rules, signer, violated);
  }
}
