package en319;

import com.brisarex.conformance.eidas.ConformanceValidator;
import com.brisarex.conformance.eidas.EidasConformance;
import com.brisarex.crypto.signcontainers.xades.validator.XadesValidationResult;

import dom.DomConformanceValidator;
import dom.DomConformanceValidator.ElementCheck;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Level of a XAdES signature by EN 319 132-1: as the DOM validator, but level B needs
 * SigningCertificateV2 (SigningCertificate alone is not enough).
 */
public class En319ConformanceValidator extends ConformanceValidator {
  private static final Logger logger = LogManager.getLogger(En319ConformanceValidator.class);

  private final XadesValidationResult validator;

  public En319ConformanceValidator(XadesValidationResult validator) {
    this.validator = validator;
  }

  @Override
  public EidasConformance validate() {
    EidasConformance conformance = new EidasConformance();
    try {
      // Errors here are caught as well and leave the result unknown.
      Element root = validator.getDocument().getDocumentElement();
      // Unlike DomConformanceValidator, SigningCertificate alone fails level B. The other levels
      // and their order are the same.
      DomConformanceValidator.applyLevel(conformance, root, new ElementCheck("SigningTime"), new ElementCheck("SigningCertificateV2"));
      DomConformanceValidator.applyLevel(conformance, root, new ElementCheck("SignatureTimeStamp"));
      DomConformanceValidator.applyLevel(conformance, root, new ElementCheck("CertificateValues"), new ElementCheck("RevocationValues"));
      DomConformanceValidator.applyLevel(conformance, root, new ElementCheck("ArchiveTimeStamp"));
    } catch (Exception e) {
      logger.catching(e);
      conformance.markUnknown();
    }
    return conformance;
  }
}
