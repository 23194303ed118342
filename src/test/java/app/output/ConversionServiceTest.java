package app.output;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.wsclient.qconversionws.QConversionWebService;
import com.brisarex.dortara.wsclient.qconversionws.QConversionWebService_Service;
import jakarta.xml.ws.BindingProvider;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.conversion.QConversionStandIn;

/**
 * The conversion-service calls (`-ws <URL containing QConversionWebService>` or `-qconversion N`)
 * against the stand-in: the port is built as app.conversion.ConversionWebServiceDocument builds it,
 * the upload goes through ConversionService.
 */
class ConversionServiceTest {

  private static final byte[] XML = "<form>data</form>".getBytes(StandardCharsets.UTF_8);

  private QConversionStandIn standIn;
  private String url;
  private QConversionWebService port;

  @BeforeEach
  void publish() throws IOException {
    standIn = new QConversionStandIn("get-1", "set-1");
    standIn.putDocument("form.xml", XML);
    url = standIn.publish(freePort());
    port = new QConversionWebService_Service(getClass().getResource("/wsdl/QConversionWebService.wsdl")).getQConversionWebServicePort();
    ((BindingProvider) port).getRequestContext().put("jakarta.xml.ws.service.endpoint.address", url);
  }

  @AfterEach
  void stop() {
    standIn.close();
  }

  @Test
  void documentHashCertificateAndSignedUploadReachTheService() throws Exception {
    assertTrue(url.contains("QConversionWebService"));
    assertArrayEquals(XML, port.getDocument("get-1", "form.xml").getDocument());
    assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(XML), port.getDocumentHash("get-1", "form.xml").getHashdata());

    byte[] certificate = {0x30, 0x03, 0x02, 0x01, 0x01};
    port.setSignCertificate("set-1", certificate);
    assertArrayEquals(certificate, standIn.getSignCertificate());

    byte[] signed = "signed form".getBytes(StandardCharsets.UTF_8);
    assertEquals("form.asice", new ConversionService(url, "form.asice", "form.xml", "asice").convert(signed).get());
    assertEquals(1, standIn.getUploads().size());
    QConversionStandIn.Upload upload = standIn.getUploads().get(0);
    assertEquals("form.xml", upload.sourceName);
    assertEquals("form.asice", upload.outputPath);
    assertEquals("asice", upload.format);
    assertArrayEquals(signed, upload.content);
  }

  @Test
  void rejectedUploadAndErrorMessage() {
    DortaRaRuntimeException rejected = assertThrows(DortaRaRuntimeException.class,
        () -> new ConversionService(url, "other.asice", "other.xml", "asice").convert(XML));
    assertTrue(rejected.getMessage().contains("No document other.xml"), rejected.getMessage());
    assertTrue(standIn.getUploads().isEmpty());

    port.errorMessage("set-1", "form.xml", "Signing was cancelled");
    assertEquals(1, standIn.getErrors().size());
    assertEquals("form.xml", standIn.getErrors().get(0).id);
    assertEquals("Signing was cancelled", standIn.getErrors().get(0).message);
  }

  private static int freePort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }
}
