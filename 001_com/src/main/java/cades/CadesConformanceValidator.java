/*
 * Checks one CAdES signed data against the baseline levels in the order B, T, LT, LTA. Each
 * check's result goes into a single EidasConformance. The B-level checks receive the bare
 * SignedData in a list, and the later checks receive the wrapper itself. An exception at any point
 * marks the conformance unknown, and the conformance is returned either way.
 */
package cades;

import com.brisarex.conformance.eidas.ConformanceValidator;
import com.brisarex.conformance.eidas.EidasConformance;

import garritor.ArchiveTimestampV3Check;
import ltv.ProhibitedUnsignedAttributeCheck;
import ltv.RevocationInfoCheck;
import signaturetimestamp.SignatureTimeStampCheck;
import signing.SignedDataWrapper;

import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.cms.SignedData;

/**
 * Runs the baseline rules for a CAdES signature level by level: B (signed attributes and signer
 * certificate), T (signature time-stamp), LT (revocation data, no prohibited unsigned attributes)
 * and LTA (archive time-stamp v3).
 */
public class CadesConformanceValidator extends ConformanceValidator {
  private static final Logger logger = LogManager.getLogger(CadesConformanceValidator.class);

  private final SignedDataWrapper signedData;

  public CadesConformanceValidator(SignedDataWrapper signedData) {
    this.signedData = signedData;
  }

  @Override
  public EidasConformance validate() {
    EidasConformance conformance = new EidasConformance();
    try {
      // The B-level checks take a list of SignedData, so the single signature is wrapped in a
      // one-element list.
      List<SignedData> signedDatas = Collections.singletonList(signedData.getSignedData());

      SigningCertificateCheck signingCertificateCheck = new SigningCertificateCheck();
      ProhibitedSignedAttributeCheck prohibitedSignedAttributeCheck = new ProhibitedSignedAttributeCheck();
      SignerCertificateCheck signerCertificateCheck = new SignerCertificateCheck();
      conformance.applyResult(signingCertificateCheck, signingCertificateCheck.check(signedDatas));
      conformance.applyResult(prohibitedSignedAttributeCheck, prohibitedSignedAttributeCheck.check(signedDatas));
      conformance.applyResult(signerCertificateCheck, signerCertificateCheck.check(signedDatas));
      // applyRuleResults is called once after each level's group of applyResult calls, so which
      // group a check sits in follows the B, T, LT, LTA order.
      conformance.applyRuleResults();

      SignatureTimeStampCheck signatureTimeStampCheck = new SignatureTimeStampCheck();
      conformance.applyResult(signatureTimeStampCheck, signatureTimeStampCheck.check(signedData));
      conformance.applyRuleResults();

      RevocationInfoCheck revocationInfoCheck = new RevocationInfoCheck();
      ProhibitedUnsignedAttributeCheck prohibitedUnsignedAttributeCheck = new ProhibitedUnsignedAttributeCheck();
      conformance.applyResult(revocationInfoCheck, revocationInfoCheck.check(signedData));
      conformance.applyResult(prohibitedUnsignedAttributeCheck, prohibitedUnsignedAttributeCheck.check(signedData));
      conformance.applyRuleResults();

      ArchiveTimestampV3Check archiveTimestampCheck = new ArchiveTimestampV3Check();
      conformance.applyResult(archiveTimestampCheck, archiveTimestampCheck.check(signedData));
      conformance.applyRuleResults();
    } catch (Exception e) {
      logger.catching(e);
      conformance.markUnknown();
    }
    return conformance;
  }
}
