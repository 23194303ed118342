package policy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outcome of checking a signature against a signature policy: the policy (OID and DER content),
 * the rules the signature violates (none means valid), and whether the policy result is trusted.
 */
public class SignaturePolicyResult {

  private final Policy policy;
  private final List<String> violatedRules;
  /**
   * Both flags stay false until set.
   */
  private boolean trusted;
  private boolean qualifiedRequired;

  public SignaturePolicyResult(String oid, byte[] content, List<String> violatedRules) {
    this.policy = new Policy(oid, content);
    // The list is copied, so later changes to the caller's list have no effect; null means no
    // violated rules.
    this.violatedRules = violatedRules == null ? new ArrayList<>() : new ArrayList<>(violatedRules);
  }

  public Policy getPolicy() {
    return policy;
  }

  public List<String> getViolatedRules() {
    // A read-only view that still reflects the internal list.
    return Collections.unmodifiableList(violatedRules);
  }

  public boolean isValid() {
    return violatedRules.isEmpty();
  }

  public boolean isTrusted() {
    return trusted;
  }

  public void setTrusted(boolean trusted) {
    this.trusted = trusted;
  }

  /** Whether the policy asked for a qualified signer certificate. */
  public void setQualifiedRequired(boolean qualifiedRequired) {
    this.qualifiedRequired = qualifiedRequired;
  }

  /** Whether a qualified electronic signature (KEP) is required. */
  public boolean getKep() {
    // Returns the value given to setQualifiedRequired.
    return qualifiedRequired;
  }

  /** VALID or INVALID. */
  public String getStatus() {
    // Depends only on violated rules, not on trust.
    return isValid() ? "VALID" : "INVALID";
  }

  /** The violated rules, comma separated; empty when none. */
  public String getRulesViolation() {
    return String.join(", ", violatedRules);
  }

  public static class Policy {
    private final String oid;
    private final byte[] content;

    public Policy(String oid, byte[] content) {
      this.oid = oid;
      // The content array is stored as given, without copying.
      this.content = content;
    }

    public String getOid() {
      return oid;
    }

    public byte[] getContent() {
      return content;
    }
  }
}
