/*
 * Rates a CAdES signed data by the older levels, running one presence check per level in ascending
 * order and feeding each result into an EidasConformance. Level B reuses SigningCertificateCheck
 * on the single signed data. The higher levels use the nested UnsignedAttributeCheck, which looks
 * for given attribute OIDs among every signer's unsigned attributes. Any exception during checking
 * marks the result unknown instead of propagating.
 */
package legacy;

import com.brisarex.conformance.eidas.ConformanceValidator;
import com.brisarex.conformance.eidas.EidasConformance;

import cades.SigningCertificateCheck;
import validation.CheckResult;
import validation.ValidationCheck;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;

/**
 * Level of a CAdES signature by the older rules (before EN 319 122): only the presence of the
 * attributes of each level is checked. B: signing certificate; T: signature time-stamp; LT:
 * certificate and revocation values; LTA: an archive time-stamp of any version.
 */
public class LegacyCadesValidator extends ConformanceValidator {
  private static final Logger logger = LogManager.getLogger(LegacyCadesValidator.class);

  private final SignedData signedData;

  public LegacyCadesValidator(SignedData signedData) {
    this.signedData = signedData;
  }

  @Override
  public EidasConformance validate() {
    EidasConformance conformance = new EidasConformance();
    try {
      SigningCertificateCheck signingCertificateCheck = new SigningCertificateCheck();
      conformance.applyResult(signingCertificateCheck, signingCertificateCheck.check(Collections.singletonList(signedData)));
      // applyRuleResults runs once after each level's checks, so the levels are applied in the
      // order B, T, LT, LTA.
      conformance.applyRuleResults();

      UnsignedAttributeCheck timeStampCheck = new UnsignedAttributeCheck("signature-time-stamp", "1.2.840.113549.1.9.16.2.14");
      conformance.applyResult(timeStampCheck, timeStampCheck.check(signedData));
      conformance.applyRuleResults();

      UnsignedAttributeCheck certificateValuesCheck = new UnsignedAttributeCheck("certificate-values", "1.2.840.113549.1.9.16.2.23");
      UnsignedAttributeCheck revocationValuesCheck = new UnsignedAttributeCheck("revocation-values", "1.2.840.113549.1.9.16.2.24");
      conformance.applyResult(certificateValuesCheck, certificateValuesCheck.check(signedData));
      // LT needs both certificate values and revocation values, and both results are applied
      // before the single applyRuleResults call for that level.
      conformance.applyResult(revocationValuesCheck, revocationValuesCheck.check(signedData));
      conformance.applyRuleResults();

      // archive-time-stamp v1, v2 or v3
      UnsignedAttributeCheck archiveTimeStampCheck = new UnsignedAttributeCheck("archive-time-stamp",
          "1.2.840.113549.1.9.16.2.27", "1.2.840.113549.1.9.16.2.48", "0.4.0.1733.2.4");
      conformance.applyResult(archiveTimeStampCheck, archiveTimeStampCheck.check(signedData));
      conformance.applyRuleResults();
    } catch (Exception e) {
      logger.catching(e);
      // Any failure, such as a malformed signer info or attribute, is logged and turns the whole
      // result into unknown.
      conformance.markUnknown();
    }
    return conformance;
  }

  /**
   * Every signer must carry one of the given attributes among its unsigned attributes.
   */
  private static class UnsignedAttributeCheck implements ValidationCheck<SignedData> {
    private final String name;
    private final List<String> oids;

    UnsignedAttributeCheck(String name, String... oids) {
      this.name = name;
      this.oids = Arrays.asList(oids);
    }

    @Override
    public CheckResult check(SignedData input) {
      ASN1Set signerInfos = input.getSignerInfos();
      // With no signers the loop does not run and the check passes; a single signer lacking the
      // attribute fails the whole check.
      for (int i = 0; i < signerInfos.size(); i++) {
        if (!hasAttribute(SignerInfo.getInstance(signerInfos.getObjectAt(i)).getUnauthenticatedAttributes())) {
          return CheckResult.fail("Signature does not contain " + name);
        }
      }
      return CheckResult.pass();
    }

    private boolean hasAttribute(ASN1Set attributes) {
      // A signer with no unsigned attributes at all cannot carry any of the OIDs.
      if (attributes == null) {
        return false;
      }
      for (int i = 0; i < attributes.size(); i++) {
        // Any one of the listed OIDs is enough, so an archive time-stamp of any of the three
        // versions satisfies the LTA check.
        if (oids.contains(Attribute.getInstance(attributes.getObjectAt(i)).getAttrType().getId())) {
          return true;
        }
      }
      return false;
    }

    @Override
    public String getDescription() {
      return "Podpis obsahuje atribút " + name;
    }
  }
}
