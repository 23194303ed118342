package com.brisarex.dortara.dss.signing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.controllers.SignHelper;
import app.conversion.ConversionWebServiceDocument;
import app.conversion.DocumentFactory;
import app.conversion.RemoteDocument;
import app.documents.Document;
import com.brisarex.crypto.exceptions.InvalidPinException;
import com.brisarex.dortara.app.implementations.models.CertificateForSignModel;
import com.brisarex.dortara.app.implementations.models.CertificateModel;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.implementations.models.SignSessionModel;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface;
import com.brisarex.dortara.app.utils.DortaRaArgs;
import com.brisarex.dortara.pkcs12.BrisarexPkcs12SignatureToken;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.brisarex.dortara.x509.CertificateHolder;
import com.google.common.base.Optional;
import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureForm;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.token.DSSPrivateKeyEntry;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.conversion.QConversionStandIn;
import standin.docprovider.DocumentProviderStandIn;

/**
 * Issue 15: `-sign -ws URL -id DOC -getToken T -setToken T` (document provider) and `-ws URL
 * -qconversion N` (conversion service), joined as Startup joins them: the command line gives the
 * options, DocumentFactory the document, the document is read, signed behind the licence gate (as
 * DocumentSigningTest signs) and handed back with withSignature; the stand-in must then hold a
 * container that validates. A failed or cancelled sign is reported to the service through
 * SignHelper.handleSignResult.
 */
class ServiceDocumentSigningTest {

  @TempDir
  static Path keys;

  @BeforeAll
  static void makeKey() throws Exception {
    DocumentSigningTest.dir = keys;
    DocumentSigningTest.makeKeyAndVerifier();
  }

  static DortaRaOptions commandLine(String... args) {
    return DortaRaOptions.fromArgs(DortaRaArgs.create(args));
  }

  static byte[] sign(DocumentSigningTest.Format format, byte[] data, String name) throws Exception {
    try (BrisarexPkcs12SignatureToken token = DocumentSigningTest.openPkcs12()) {
      DSSPrivateKeyEntry key = token.getKeys().get(0);
      DssSignerProxy<?> signer = DocumentSigningTest.signer(format, DocumentSigningTest.options(format, key.getCertificate(), Optional.absent()));
      signer.initialize();
      signer.setSigningKey(key);
      DSSDocument document = new InMemoryDocument(data, name);
      DSSDocument signed = signer.signDocument2(document, token.sign(signer.getDataToSign2(document), DigestAlgorithm.SHA256, key));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      signed.writeTo(out);
      return out.toByteArray();
    }
  }

  static void assertValidates(byte[] container, SignatureForm form) {
    assertEquals(form, DocumentSigningTest.onlySignature(DocumentSigningTest.validate(new InMemoryDocument(container),
        DocumentSigningTest.signerCertificate)).getSignatureFormat().getSignatureForm());
  }

  @Test
  void documentProviderDocumentIsSignedAndUploadedOrItsFailureReported() throws Exception {
    byte[] pdf = ((InMemoryDocument) DocumentSigningTest.document(DocumentSigningTest.Format.PADES)).getBytes();
    try (DocumentProviderStandIn standIn = new DocumentProviderStandIn("get-1", "set-1")) {
      standIn.putDocument("DOC-7", "Contract.pdf", "application/pdf", pdf);
      String url = standIn.publish(freePort());
      DortaRaOptions options = commandLine("-sign", "-ws", url, "-id", "DOC-7", "-getToken", "get-1", "-setToken", "set-1");

      List<Document> documents = DocumentFactory.listDocuments(options);
      assertEquals(1, documents.size());
      Document document = assertInstanceOf(RemoteDocument.class, documents.get(0));
      assertEquals("Contract.pdf", document.getName());
      assertArrayEquals(pdf, document.getData());

      byte[] signed = sign(DocumentSigningTest.Format.PADES, document.getData(), document.getName());
      document.withSignature(signed, "Contract.pdf");
      assertEquals(1, standIn.getUploads().size());
      assertEquals("application/pdf", standIn.getUploads().get(0).mimeType);
      assertValidates(standIn.getUploads().get(0).content, SignatureForm.PAdES);

      // a wrong PIN answered by the token: the service hears SigningFailed, the user the message
      assertThrows(InvalidPinException.class, () -> SignHelper.handleSignResult(new SignResponse(SignResult.ERROR_INVALID_PIN, "CKR_PIN_INCORRECT"),
          document, Optional.absent(), Optional.of(options), null, false));
      assertEquals(1, standIn.getFailures().size());
      assertEquals("Contract.pdf", standIn.getFailures().get(0).id);
      assertEquals("CKR_PIN_INCORRECT", standIn.getFailures().get(0).description);
      assertEquals(1, standIn.getUploads().size());
    }
  }

  @Test
  void conversionServiceDocumentIsSignedAndUploadedOrItsCancelReported() throws Exception {
    byte[] xml = "<form>data</form>".getBytes(StandardCharsets.UTF_8);
    try (QConversionStandIn standIn = new QConversionStandIn("get-1", "set-1")) {
      standIn.putDocument("form.xml", xml);
      String url = standIn.publish(freePort());
      DortaRaOptions options = commandLine("-sign", "-ws", url, "-qconversion", "1", "-id", "form.xml", "-getToken", "get-1", "-setToken", "set-1");

      Document document = assertInstanceOf(ConversionWebServiceDocument.class, DocumentFactory.listDocuments(options).get(0));
      assertArrayEquals(xml, document.getData());
      assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(xml), ((ConversionWebServiceDocument) document).fetchDocumentHash());

      // the sign controllers send the chosen certificate before signing
      SignSessionModel state = new SignSessionModel();
      state.setCertificate(new CertificateForSignModel(new CertificateModel(new CertificateHolder(DocumentSigningTest.signerCertificate.getEncoded())),
          DocumentSigningTest.p12.toString(), CertificateForSignModelInterface.CERT_SOURCE.FILE_TOKEN));
      ConversionWebServiceDocument.sendSignCertificate(state, Optional.of(options));
      assertArrayEquals(DocumentSigningTest.signerCertificate.getEncoded(), standIn.getSignCertificate());

      byte[] signed = sign(DocumentSigningTest.Format.ASICE_XADES, document.getData(), document.getName());
      document.withSignature(signed, "form.asice");
      assertEquals(1, standIn.getUploads().size());
      QConversionStandIn.Upload upload = standIn.getUploads().get(0);
      assertEquals("form.xml", upload.sourceName);
      assertEquals("asice", upload.format);
      assertValidates(upload.content, SignatureForm.XAdES);
      // an upload the service refuses (it holds no such document) is an error, not a success
      assertThrows(DortaRaRuntimeException.class, () -> new ConversionWebServiceDocument("other.xml", url, "get-1", "set-1").withSignature(signed, "other.asice"));
      assertEquals(1, standIn.getUploads().size());

      SignHelper.handleSignResult(new SignResponse(SignResult.ERROR_PROCESS_CANCELED, "Signing was cancelled"), document, Optional.absent(),
          Optional.of(options), null, false);
      assertEquals(1, standIn.getErrors().size());
      assertEquals("form.xml", standIn.getErrors().get(0).id);
      assertEquals("Signing was cancelled", standIn.getErrors().get(0).message);
    }
  }

  static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
