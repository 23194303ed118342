package app.verify;

import app.validation.ValidationReports;

import com.brisarex.dortara.web.verify.verifyV5.SignedDocumentV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;

import eu.europa.esig.dss.diagnostic.SignerDataWrapper;
import eu.europa.esig.dss.diagnostic.jaxb.XmlDigestAlgoAndValue;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.signature.AdvancedSignature;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Turns the documents found by the validation into service documents. A document covered by a
 * signature gets the identifier the signatures list it under (the signer data id, or for a PDF
 * revision the id of its signature); any other document is an attachment without identifier.
 */
public class SignedDocumentBuilder extends VerificationBase<List<SignedDocumentV5>> {

  public SignedDocumentBuilder(ValidationReports context, List<VerifyDetailEnumV5> details) {
    super(context, details);
  }

  public List<SignedDocumentV5> getDocuments() {
    return context.getDocuments().stream().map(this::toSignedDocument).collect(Collectors.toList());
  }

  private SignedDocumentV5 toSignedDocument(DSSDocument document) {
    // Reads the whole document into memory.
    byte[] data = DSSUtils.toByteArray(document);
    String mimeType = document.getMimeType() != null ? document.getMimeType().getMimeTypeString() : null;
    SignedDocumentV5 signedDocument = new SignedDocumentV5(document.getName(), data, mimeType);
    // PDF documents are matched by name, all others by digest. A null identifier marks an
    // attachment.
    signedDocument.setIdentifier(context.isPdf() ? findRevisionSignature(document) : findSignerData(document));
    return signedDocument;
  }

  /** A PDF revision document is named after the id of the signature that covers it. */
  private String findRevisionSignature(DSSDocument document) {
    return context.getSignatures().stream()
        .map(AdvancedSignature::getId)
        .filter(id -> (id + ".pdf").equals(document.getName()))
        .findFirst()
        .orElse(null);
  }

  private String findSignerData(DSSDocument document) {
    for (SignerDataWrapper signerData : context.diagnosticDataSupplier.get().getOriginalSignerDocuments()) {
      XmlDigestAlgoAndValue digestAlgoAndValue = signerData.getDigestAlgoAndValue();
      // Entries without a digest method or value cannot be compared and are skipped.
      if (digestAlgoAndValue == null || digestAlgoAndValue.getDigestMethod() == null || digestAlgoAndValue.getDigestValue() == null) {
        continue;
      }
      // The document is hashed once for each entry, with that entry's algorithm. The first
      // matching entry supplies the id.
      byte[] digest = DSSUtils.digest(digestAlgoAndValue.getDigestMethod(), document);
      if (Arrays.equals(digest, digestAlgoAndValue.getDigestValue())) {
        return signerData.getId();
      }
    }
    return null;
  }
}
