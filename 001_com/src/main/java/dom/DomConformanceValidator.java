package dom;

import com.brisarex.conformance.eidas.ConformanceValidator;
import com.brisarex.conformance.eidas.EidasConformance;

import validation.CheckResult;
import validation.ValidationCheck;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Level of a XAdES signature read from its XML: B (signing time and signing certificate), T
 * (signature time-stamp), LT (certificate and revocation values) and LTA (archive time-stamp).
 * Only the presence of the qualifying properties is checked.
 */
public class DomConformanceValidator extends ConformanceValidator {
  private static final Logger logger = LogManager.getLogger(DomConformanceValidator.class);

  private final Element root;

  public DomConformanceValidator(Element root) {
    this.root = root;
  }

  @Override
  public EidasConformance validate() {
    EidasConformance conformance = new EidasConformance();
    try {
      // The order matters: each call adds the next level, B, T, LT, LTA. Within a call, every
      // check must pass. A check given two names passes on either of them.
      applyLevel(conformance, root, new ElementCheck("SigningTime"), new ElementCheck("SigningCertificate", "SigningCertificateV2"));
      applyLevel(conformance, root, new ElementCheck("SignatureTimeStamp"));
      applyLevel(conformance, root, new ElementCheck("CertificateValues"), new ElementCheck("RevocationValues"));
      applyLevel(conformance, root, new ElementCheck("ArchiveTimeStamp"));
    } catch (Exception e) {
      // A failure part way through leaves the levels applied so far and marks the result unknown.
      logger.catching(e);
      conformance.markUnknown();
    }
    return conformance;
  }

  /**
   * Applies the checks as the rules of the next level.
   */
  public static void applyLevel(EidasConformance conformance, Element root, ElementCheck... checks) {
    for (ElementCheck check : checks) {
      conformance.applyResult(check, check.check(root));
    }
    // Closes the level only after all its checks are recorded.
    conformance.applyRuleResults();
  }

  /**
   * Passes when an element with one of the given local names (in any namespace) is present.
   */
  public static class ElementCheck implements ValidationCheck<Element> {
    private final List<String> names;

    public ElementCheck(String... names) {
      this.names = Arrays.asList(names);
    }

    @Override
    public CheckResult check(Element root) {
      for (String name : names) {
        // "*" matches any namespace. The search covers all descendants of root, but not root
        // itself. It needs a namespace-aware DOM, since otherwise local names are null and nothing
        // matches.
        if (root.getElementsByTagNameNS("*", name).getLength() > 0) {
          return CheckResult.pass();
        }
      }
      return CheckResult.fail("Signature does not contain " + String.join(" or ", names));
    }

    @Override
    public String getDescription() {
      return "Podpis obsahuje element " + String.join(" alebo ", names);
    }
  }
}
