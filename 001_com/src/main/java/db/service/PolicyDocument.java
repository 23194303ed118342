package db.service;

import com.brisarex.dortara.crypto.policy.SignaturePolicy2;

import settings.SignaturePolicyProvider;

/**
 * A parsed signature policy as the database stores it: its bytes, its OID and its digests.
 */
public class PolicyDocument implements SignaturePolicyProvider {
  private final SignaturePolicy2 policy;

  public PolicyDocument(SignaturePolicy2 policy) {
    this.policy = policy;
  }

  @Override
  public byte[] getData() {
    return policy.getPolicyBytes();
  }

  @Override
  public String getOid() {
    // The OID given to the database is whatever SignaturePolicy2 holds as its policy name.
    return policy.getPolicyName();
  }

  @Override
  public byte[] getHash(String algorithm) throws Exception {
    // Any failure of computeDigest, such as an algorithm it does not accept, passes to the caller.
    return policy.computeDigest(algorithm);
  }
}
