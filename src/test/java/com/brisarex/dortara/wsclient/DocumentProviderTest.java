package com.brisarex.dortara.wsclient;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.soap.SOAPFaultException;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.docprovider.DocumentProviderStandIn;

/**
 * The document-provider client (`-sign -ws URL -id DOC -getToken T -setToken T`) against the
 * stand-in: the port is built as app.conversion.RemoteDocument builds it, from the shipped WSDL with
 * the endpoint address set to the URL.
 */
class DocumentProviderTest {

  private static final byte[] PDF = "%PDF-1.4 contract".getBytes(StandardCharsets.US_ASCII);

  private DocumentProviderStandIn standIn;
  private IDocumentProvider port;

  @BeforeEach
  void publish() throws IOException {
    standIn = new DocumentProviderStandIn("get-1", "set-1");
    standIn.putDocument("DOC-7", "Contract.pdf", "application/pdf", PDF);
    String url = standIn.publish(freePort());
    port = new DocumentProvider(getClass().getResource("/wsdl/DocumentProvider_v2.wsdl")).getDocumentProviderPort();
    ((BindingProvider) port).getRequestContext().put("jakarta.xml.ws.service.endpoint.address", url);
  }

  @AfterEach
  void stop() {
    standIn.close();
  }

  @Test
  void documentIsFetchedAndTheSignedResultKept() {
    GetDocumentResponseType document = port.getDocument("get-1", "DOC-7");
    assertEquals("Contract.pdf", document.getName());
    assertEquals("application/pdf", document.getMimeType());
    assertArrayEquals(PDF, document.getContent());

    byte[] signed = "signed container".getBytes(StandardCharsets.US_ASCII);
    port.uploadSignature("set-1", document.getName(), signed, "application/vnd.etsi.asic-e+zip");

    assertEquals(1, standIn.getUploads().size());
    DocumentProviderStandIn.Upload upload = standIn.getUploads().get(0);
    assertEquals("Contract.pdf", upload.id);
    assertEquals("application/vnd.etsi.asic-e+zip", upload.mimeType);
    assertArrayEquals(signed, upload.content);
  }

  @Test
  void signingFailedIsKeptAndWrongTokensAreRefused() {
    port.signingFailed("set-1", "Contract.pdf", "Signing was cancelled");
    assertEquals(1, standIn.getFailures().size());
    assertEquals("Contract.pdf", standIn.getFailures().get(0).id);
    assertEquals("Signing was cancelled", standIn.getFailures().get(0).description);

    assertThrows(SOAPFaultException.class, () -> port.getDocument("set-1", "DOC-7"));
    assertThrows(SOAPFaultException.class, () -> port.uploadSignature("get-1", "Contract.pdf", PDF, "application/pdf"));
    assertTrue(standIn.getUploads().isEmpty());
  }

  static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
