/*
 * Bundles the inputs for one signature validation: the document, the validation date, the
 * requested detail items, the content validation algorithm and the parsed policy constraints. The
 * constructor turns a null detail list into an empty one. It parses constraint bytes straight
 * away, so a malformed policy fails when the object is built rather than later.
 */
package app.timestamp;

import com.brisarex.model.document.DocumentContentValidationAlgorithmEnum;
import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;

import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.policy.ValidationPolicyFacade;
import eu.europa.esig.dss.policy.jaxb.ConstraintsParameters;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignatureValidationParams {
  private final DSSDocument document;
  private final Date date;
  private final List<VerifyDetailEnumV5> verifyDetails;
  private final DocumentContentValidationAlgorithmEnum algorithm;
  private final ConstraintsParameters constraints;

  /**
   * The detail list passed in is stored and returned as the same reference, not copied.
   */
  public SignatureValidationParams(DSSDocument document, List<VerifyDetailEnumV5> verifyDetails, DocumentContentValidationAlgorithmEnum algorithm, byte[] constraintsData, Date date) {
    this.document = document;
    if (verifyDetails == null) {
      this.verifyDetails = new ArrayList<>();
    } else {
      this.verifyDetails = verifyDetails;
    }

    this.date = date;
    this.algorithm = algorithm;

    // Without constraint bytes, constraints stays null, and callers of getConstraints must handle
    // that case.
    if (constraintsData != null) {
      this.constraints = parseConstraints(constraintsData);
    } else {
      this.constraints = null;
    }
  }

  public DSSDocument getDocument() {
    return document;
  }

  public List<VerifyDetailEnumV5> getVerifyDetails() {
    return verifyDetails;
  }

  public Date getDate() {
    return date;
  }

  public DocumentContentValidationAlgorithmEnum getAlgorithm() {
    return algorithm;
  }

  public ConstraintsParameters getConstraints() {
    return constraints;
  }

  /**
   * Unmarshals the bytes as a DSS validation policy; any read or parse failure is rethrown wrapped
   * in an unchecked RuntimeException.
   */
  private ConstraintsParameters parseConstraints(byte[] constraints) {
    try {
      try (final ByteArrayInputStream inputStream = new ByteArrayInputStream(constraints)) {
        return ValidationPolicyFacade.newFacade().unmarshall(inputStream);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
