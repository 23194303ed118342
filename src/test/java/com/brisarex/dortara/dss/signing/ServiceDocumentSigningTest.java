/*
 * Builds DortaRaOptions from command-line arguments, lets DocumentFactory fetch the document from
 * a local document provider (DocumentProviderStandIn) or conversion service (QConversionStandIn),
 * signs it with DocumentSigningTest's helpers and checks what the service then holds. Each test
 * publishes its service on a port from freePort and closes it with try-with-resources, so no
 * service outlives its test. Results that are not a success go through
 * SignHelper.handleSignResult, and the tests check both what it throws and what the service
 * records. Setup shared with DocumentSigningTest runs once before all tests.
 */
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
import app.enums.SignatureContainerType;
import com.brisarex.crypto.exceptions.InvalidPinException;
import com.brisarex.dortara.app.listcomponents.FilesListComponent;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.utils.DortaRaArgs;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.google.common.base.Optional;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.conversion.QConversionStandIn;
import standin.docprovider.DocumentProviderStandIn;

/**
 * `-sign -ws URL -id DOC -getToken T -setToken T` (document provider) and `-ws URL
 * -qconversion N` (conversion service), joined as Startup joins them: the command line gives the
 * options, DocumentFactory the document, the document is read and signed behind the licence gate as
 * the sign panel signs it (DocumentSigningTest.sign), which hands it back through withSignature; the
 * stand-in must then hold a container that verifies. A failed or cancelled sign is reported to the
 * service through SignHelper.handleSignResult.
 */
class ServiceDocumentSigningTest {

  @BeforeAll
  static void firstRun() throws Exception {
    // Runs DocumentSigningTest's one-time setup, then its format step with ASICE_XADES and 2,
    // before any test here.
    DocumentSigningTest.firstRun();
    DocumentSigningTest.formats(SignatureContainerType.ASICE_XADES, 2);
  }

  static DortaRaOptions commandLine(String... args) {
    // Arguments go through the same two steps as at startup: DortaRaArgs parses, DortaRaOptions
    // reads the result.
    return DortaRaOptions.fromArgs(DortaRaArgs.create(args));
  }

  static void assertVerifies(String name, byte[] container, String form) {
    // Only the first signature's format is checked, e.g. "PAdES" for the signed PDF.
    assertEquals(form, DocumentSigningTest.verify(name, container).getSignatures().get(0).getSignatureFormat().toString());
  }

  @Test
  void documentProviderDocumentIsSignedAndUploadedOrItsFailureReported() throws Exception {
    byte[] pdf = Files.readAllBytes(DocumentSigningTest.pdf("Contract.pdf").toPath());
    try (DocumentProviderStandIn standIn = new DocumentProviderStandIn("get-1", "set-1")) {
      standIn.putDocument("DOC-7", "Contract.pdf", "application/pdf", pdf);
      // publish returns the base URL that the options carry after "-ws".
      String url = standIn.publish(freePort());
      DortaRaOptions options = commandLine("-sign", "-ws", url, "-id", "DOC-7", "-getToken", "get-1", "-setToken", "set-1");

      // With "-ws" and "-id" but no "-qconversion", the factory yields one RemoteDocument whose
      // bytes equal what the provider holds.
      List<Document> documents = DocumentFactory.listDocuments(options);
      assertEquals(1, documents.size());
      Document document = assertInstanceOf(RemoteDocument.class, documents.get(0));
      assertEquals("Contract.pdf", document.getName());
      assertArrayEquals(pdf, document.getData());

      // Passing the options makes the signed result go back to the provider through withSignature,
      // hence one upload.
      DocumentSigningTest.sign(document, DocumentSigningTest.p12Panel(), Optional.of(options));
      assertEquals(1, standIn.getUploads().size());
      // The PDF comes back as a PDF with a PAdES signature, not inside a container.
      assertEquals("application/pdf", standIn.getUploads().get(0).mimeType);
      assertVerifies("Contract.pdf", standIn.getUploads().get(0).content, "PAdES");

      // a wrong PIN answered by the token: the service hears SigningFailed, the user the message
      assertThrows(InvalidPinException.class, () -> SignHelper.handleSignResult(new SignResponse(SignResult.ERROR_INVALID_PIN, "CKR_PIN_INCORRECT"),
          document, Optional.absent(), Optional.of(options), null, false));
      // handleSignResult reports the failure to the provider before throwing: the id is the
      // document name, the description the response message, and the upload count stays at one.
      assertEquals(1, standIn.getFailures().size());
      assertEquals("Contract.pdf", standIn.getFailures().get(0).id);
      assertEquals("CKR_PIN_INCORRECT", standIn.getFailures().get(0).description);
      assertEquals(1, standIn.getUploads().size());
    }
  }

  @Test
  void conversionServiceDocumentIsSignedAndUploadedOrItsCancelReported() throws Exception {
    byte[] xml = DocumentSigningTest.eForm();
    try (QConversionStandIn standIn = new QConversionStandIn("get-1", "set-1")) {
      standIn.putDocument("form.xml", xml);
      String url = standIn.publish(freePort());
      // "-qconversion 1" makes the factory return a ConversionWebServiceDocument instead of a
      // RemoteDocument.
      DortaRaOptions options = commandLine("-sign", "-ws", url, "-qconversion", "1", "-id", "form.xml", "-getToken", "get-1", "-setToken", "set-1");

      Document document = assertInstanceOf(ConversionWebServiceDocument.class, DocumentFactory.listDocuments(options).get(0));
      assertArrayEquals(xml, document.getData());
      // fetchDocumentHash must equal the SHA-256 of the document bytes.
      assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(xml), ((ConversionWebServiceDocument) document).fetchDocumentHash());

      // the sign controller sends the chosen certificate before signing
      DocumentSigningTest.sign(document, DocumentSigningTest.p12Panel(), Optional.of(options));
      // The service must have received the signer's certificate, sent before signing.
      assertArrayEquals(DocumentSigningTest.signerCertificate.getEncoded(), standIn.getSignCertificate());
      assertEquals(1, standIn.getUploads().size());
      QConversionStandIn.Upload upload = standIn.getUploads().get(0);
      assertEquals("form.xml", upload.sourceName);
      // The XML form comes back as an "asice" container holding a XAdES signature.
      assertEquals("asice", upload.format);
      assertVerifies("form.asice", upload.content, "XAdES");
      // an upload the service refuses (it holds no such document) is an error, not a success
      assertThrows(DortaRaRuntimeException.class, () -> new ConversionWebServiceDocument("other.xml", url, "get-1", "set-1").withSignature(upload.content, "other.asice"));
      // The refused upload throws and leaves the upload count at one.
      assertEquals(1, standIn.getUploads().size());

      // A cancelled sign throws nothing here; it is recorded by the service as an error with the
      // document id and the response message.
      SignHelper.handleSignResult(new SignResponse(SignResult.ERROR_PROCESS_CANCELED, "Signing was cancelled"), document, Optional.absent(),
          Optional.of(options), null, false);
      assertEquals(1, standIn.getErrors().size());
      assertEquals("form.xml", standIn.getErrors().get(0).id);
      assertEquals("Signing was cancelled", standIn.getErrors().get(0).message);
    }
  }

  @Test
  void twoConversionServiceDocumentsOfOneTypeAreBothListed() throws Exception {
    try (QConversionStandIn standIn = new QConversionStandIn("get-1", "set-1")) {
      standIn.putDocument("first.xml", DocumentSigningTest.eForm());
      standIn.putDocument("second.xml", DocumentSigningTest.eForm());
      String url = standIn.publish(freePort());
      // Two documents of one type but with different ids must both stay in the list after
      // resolveItem.
      FilesListComponent.FilesListModel files = new FilesListComponent.FilesListModel();
      for (String id : List.of("first.xml", "second.xml")) {
        files.resolveItem(new FilesListComponent.FileItem(new ConversionWebServiceDocument(id, url, "get-1", "set-1")));
      }
      assertEquals(2, files.getItems().size());
    }
  }

  static int freePort() throws Exception {
    // Binding port 0 yields a free port; the socket is closed again so the service can bind that
    // port.
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
