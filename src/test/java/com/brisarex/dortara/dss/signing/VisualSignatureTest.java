package com.brisarex.dortara.dss.signing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.brisarex.dortara.app.utils.SigningProfileHolder;
import com.brisarex.dortara.app.utils.VisualSignatureFormatType;
import com.brisarex.dortara.app.utils.VisualSignatureOptions;
import com.brisarex.dortara.pkcs12.BrisarexPkcs12SignatureToken;
import com.google.common.base.Optional;
import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.pades.SignatureImageParameters;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;
import java.nio.file.Path;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 11: a PAdES signature with a visual stamp, placed as VisualSignatureController places it on
 * a click in manual mode (origin from the page's bottom-right corner, 1-based page, 170x50 box, 8 pt
 * text) and carried as the program carries it (SigningProfileHolder: options, reason as path,
 * location as name) to PadesSigningService. The PDF then holds a valid signature whose field shows at that place.
 */
class VisualSignatureTest {

  @TempDir
  static Path keys;

  @BeforeAll
  static void makeKey() throws Exception {
    DocumentSigningTest.dir = keys;
    DocumentSigningTest.makeKeyAndVerifier();
  }

  @Test
  void aPadesSignatureCarriesItsVisualStampAtThePlaceChosen() throws Exception {
    SignatureImageParameters place = new SignatureImageParameters();
    place.getFieldParameters().setOriginX(100f);
    place.getFieldParameters().setOriginY(120f);
    place.getFieldParameters().setPage(1);
    place.getFieldParameters().setWidth(170f);
    place.getFieldParameters().setHeight(50f);
    place.getTextParameters().getFont().setSize(8);
    SigningProfileHolder visual = new SigningProfileHolder();
    visual.setProfile(new VisualSignatureOptions(VisualSignatureFormatType.ENGLISH, place, false, null));
    visual.setPath("Schvalujem");
    visual.setName("Bratislava");

    try (BrisarexPkcs12SignatureToken token = DocumentSigningTest.openPkcs12()) {
      DSSPrivateKeyEntry key = token.getKeys().get(0);
      SigningOptions options = DocumentSigningTest.options(DocumentSigningTest.Format.PADES, key.getCertificate(), Optional.absent());
      PadesSigningService signer = new PadesSigningService(SigningOptionsBuilder.newBuilder()
          .setContainerType(options.getContainerType())
          .setPolicy(Optional.absent())
          .setCommitmentType(Optional.absent())
          .setSignerLocation(Optional.absent())
          .setSigningDate(options.getSigningDate())
          .setEn319Enabled(false)
          .setTspSource(Optional.absent())
          .setCertificates(options.getCertificates())
          .setVisualSignature(visual)
          .build());
      signer.initialize();
      signer.setSigningKey(key);
      DSSDocument document = DocumentSigningTest.document(DocumentSigningTest.Format.PADES);
      DSSDocument signed = signer.signDocument2(document, token.sign(signer.getDataToSign2(document), DigestAlgorithm.SHA256, key));

      DocumentSigningTest.onlySignature(DocumentSigningTest.validate(signed, DocumentSigningTest.signerCertificate));
      try (PDDocument pdf = Loader.loadPDF(DSSUtils.toByteArray(signed))) {
        PDSignatureField field = pdf.getSignatureFields().get(0);
        PDSignature signature = field.getSignature();
        assertEquals("Schvalujem", signature.getReason());
        assertEquals("Bratislava", signature.getLocation());
        PDRectangle box = field.getWidgets().get(0).getRectangle();
        assertEquals(170f, box.getWidth(), 1f);
        assertEquals(50f, box.getHeight(), 1f);
        // the place is measured from the page's bottom-right corner (VisualSignatureController.toPagePoint)
        assertEquals(pdf.getPage(0).getMediaBox().getWidth() - 100f, box.getUpperRightX(), 1f);
        assertEquals(120f, box.getLowerLeftY(), 1f);
        assertEquals(pdf.getPage(0), field.getWidgets().get(0).getPage());
        assertNotNull(field.getWidgets().get(0).getAppearance(), "the stamp has an appearance");
      }
    }
  }
}
