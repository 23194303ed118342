package com.brisarex.dortara.crypto.policy;

import java.security.Principal;
import java.util.Date;

import org.bouncycastle.asn1.DLSequence;

/**
 * The signPolicyInfo part of an ETSI signature policy (RFC 3125 / ETSI TR 102 272):
 * SEQUENCE { signPolicyIdentifier, dateOfIssue, policyIssuerName, fieldOfApplication,
 * signatureValidationPolicy, ... }. Parsing is left to SignPolicyInfo.
 */
public class PolicyDetails {

  private final SignPolicyInfo info;

  /**
   * Parse errors from SignPolicyInfo pass straight out of this constructor.
   */
  public PolicyDetails(DLSequence sequence) throws Exception {
    this.info = new SignPolicyInfo(sequence);
  }

  /**
   * The policy OID in dotted form.
   */
  public String getName() {
    return info.getSignPolicyIdentifier();
  }

  /**
   * Same value as getName.
   */
  public String getIdentifier() {
    return info.getSignPolicyIdentifier();
  }

  public Date getIssueDate() {
    return info.getDateOfIssue();
  }

  /**
   * The policy issuer: the first of the issuer names, as an X.500 principal.
   */
  @SuppressWarnings("deprecation")
  public Principal getIssuer() {
    return info.getIssuer();
  }

  /**
   * The issuing organisation, named in the user notice of a policy identifier.
   */
  public Principal getOrganization() {
    // Same principal as getIssuer.
    return getIssuer();
  }

  /**
   * The field of application; it may hold several languages as "SK: ... EN: ...".
   */
  public String getDescriptions() {
    return info.getFieldOfApplication();
  }

  public String getDesignation() {
    return info.getFieldOfApplication();
  }

  /**
   * getDescriptions, getDesignation and getNoticeText all return the same field of application.
   */
  public String getNoticeText() {
    return info.getFieldOfApplication();
  }

  /**
   * The web address: the second of the issuer names, null when there is none.
   */
  public String getUri() {
    return info.getWeb();
  }

  public String getAddress() {
    return info.getWeb();
  }

  /**
   * Each call returns a new view. The signing period is read only when getPeriod is called.
   */
  public Validity getValidity() {
    return new Validity();
  }

  public class Validity {
    public Period getPeriod() {
      return new Period(info.getSignatureValidationPolicy().getSigningPeriod());
    }
  }

  /**
   * The signing period (notBefore, notAfter) of the validation policy; either end may be null.
   */
  public static class Period {
    private final SigningPeriod period;

    private Period(SigningPeriod period) {
      this.period = period;
    }

    public Date getFrom() {
      return period.getValidFrom();
    }

    public Date getTo() {
      return period.getValidTo();
    }
  }
}
