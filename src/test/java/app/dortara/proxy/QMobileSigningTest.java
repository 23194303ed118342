/*
 * Runs the signing client end to end against a local OIDC server (idp) and a local mobile signing
 * server, both started once and shared by the ordered tests. Sign-in has no browser, so a log4j
 * appender waits for the login flow's WARN event that carries the sign-in URI, requests it, and
 * follows its redirect to the program's loopback listener. The order matters: test 1 refuses the
 * sign-in and then re-enables it, and test 2 signs in with reconnect. Later tests reuse that
 * session to create tasks, which are then approved, cancelled or refused on the server. Each task
 * is tracked on the last EntryRegistry entry, so a new entry is appended before every task.
 */
package app.dortara.proxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brisarex.crypto.signerToken.qmobile.dss.MobileSignatureTokenWithParameters;
import com.brisarex.crypto.signerToken.qmobile.dss.QMobileSignatureParameters;
import com.brisarex.crypto.signerToken.qmobile.dss.QMobileSignatureServiceDecorator;
import com.brisarex.dortara.app.implementations.models.SignerDeviceListModel;
import com.brisarex.dortara.app.implementations.models.SignerDeviceModel;
import com.brisarex.dortara.qsigncommons.zip.ZipUtils;
import com.brisarex.dortara.qsigner.etsi.jsonschema.CertificateInformationRetrievalResponse;
import com.brisarex.dortara.qsigner.etsi.jsonschema.SigningCertificatesListResponse;
import com.brisarex.dortara.qsigner.etsi.jsonschema.SigningKeyStatus;
import com.brisarex.dortara.server.rest.ss.CreateTaskResponse;
import com.brisarex.dortara.server.rest.ss.GetTaskStatusResponse;
import com.brisarex.dortara.server.rest.ss.SignatureTaskState;

import eu.europa.esig.dss.asic.xades.ASiCWithXAdESSignatureParameters;
import eu.europa.esig.dss.asic.xades.signature.ASiCWithXAdESService;
import eu.europa.esig.dss.enumerations.ASiCContainerType;
import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.DSSException;
import eu.europa.esig.dss.model.InMemoryDocument;
import eu.europa.esig.dss.model.SignatureValue;
import eu.europa.esig.dss.model.ToBeSigned;
import eu.europa.esig.dss.model.x509.CertificateToken;
import eu.europa.esig.dss.spi.signature.AdvancedSignature;
import eu.europa.esig.dss.spi.validation.CommonCertificateVerifier;
import eu.europa.esig.dss.validation.SignedDocumentValidator;
import eu.europa.esig.dss.xades.XAdESTimestampParameters;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.oidc.OidcStandIn;
import standin.qmobile.QMobileStandIn;

/**
 * Mobile signing against the OIDC and mobile-server stand-ins, through the program's proxy (its
 * client factory, bearer filter and OIDC login flow) and its qmobile DSS decorator: sign-in, a
 * refused sign-in, certificate and device lists, a signed task, a cancelled and a refused one.
 * There is no browser here: the login flow logs the sign-in URL, and the test opens it the way a
 * browser would (follow the stand-in's redirect to the program's loopback listener).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class QMobileSigningTest {

  /**
   * Static because the BeforeAll and AfterAll methods are static, and the ordered tests share one
   * signed-in proxy.
   */
  private static OidcStandIn idp;
  private static QMobileStandIn server;
  private static QMobileProxyImpl proxy;

  @BeforeAll
  static void startStandIns() throws Exception {
    idp = new OidcStandIn(0, OidcStandIn.DEFAULT_REALM).start();
    // Created after idp and given it, so the server starts only once the identity provider is up.
    server = new QMobileStandIn(0, idp, -1).start();
    // Installed before any reconnect call, because a sign-in goes on only when something requests
    // the logged URL.
    actAsBrowser();
    // The proxy gets the server's REST URL, the idp's IAM URL, the client id and the realm before
    // the shared instance is fetched.
    QMobileProxyImpl.configure("TLS", server.getRestUrl(), idp.getIamUrl(), "dortara-desktop", OidcStandIn.DEFAULT_REALM);
    proxy = QMobileProxyImpl.getInstance();
  }

  @AfterAll
  static void stopStandIns() {
    // Closed in the reverse order of starting, so the mobile server goes down before the idp it
    // was built on.
    server.close();
    idp.close();
  }

  @Test
  @Order(1)
  void refusedSignInIsReportedWithItsMessage() {
    // Runs first (Order 1) while the session is still signed out, so reconnect has to go through
    // the refused login.
    idp.setDenyLogin("Sign-in refused by the user");
    try {
      // The refusal text can sit at any depth of the cause chain, so causes joins every message;
      // the joined string is also the failure message.
      RuntimeException e = assertThrows(RuntimeException.class, proxy::reconnect);
      assertTrue(causes(e).contains("Authorization error: Sign-in refused by the user"), causes(e));
    } finally {
      // Cleared in finally so that test 2's reconnect can sign in even if an assertion above
      // fails.
      idp.setDenyLogin(null);
    }
  }

  @Test
  @Order(2)
  void signsADocumentOnTheMobileServer() throws Exception {
    proxy.reconnect();
    assertTrue(proxy.isLoggedIn());

    // The credential id list and the certificate list are read at the same index 0, and the
    // certificate bytes are checked against what getCertificateInformation returns for that id.
    SigningCertificatesListResponse list = proxy.listSigningCertificates(true);
    String credentialId = list.getCredentialIDs().get(0);
    byte[] certificate = Base64.getDecoder().decode(list.getCertificates().get(0));
    CertificateInformationRetrievalResponse info = proxy.getCertificateInformation(credentialId);
    assertEquals(SigningKeyStatus.IN_USE, info.getKey().getStatus());
    assertArrayEquals(certificate, Base64.getDecoder().decode(info.getCert().getCertificates().get(0)));
    // the device chooser's list: the user's devices activated in the app
    SignerDeviceModel device = new SignerDeviceListModel().getItems().get(0);
    // The chooser's first device must be the server's known device, because its id goes into the
    // task parameters below.
    assertEquals(QMobileStandIn.DEVICE_ID, device.getId3());

    DSSDocument document = new InMemoryDocument("Contract text".getBytes(StandardCharsets.UTF_8), "contract.txt");
    // the desktop signer's default format: ASiC-E with XAdES
    ASiCWithXAdESSignatureParameters xades = new ASiCWithXAdESSignatureParameters();
    // ASiC-E container with a XAdES baseline B signature over SHA-256; the signing certificate and
    // the one-element chain are both the server's certificate.
    xades.aSiC().setContainerType(ASiCContainerType.ASiC_E);
    xades.setSignatureLevel(SignatureLevel.XAdES_BASELINE_B);
    xades.setDigestAlgorithm(DigestAlgorithm.SHA256);
    CertificateToken signer = new CertificateToken(server.getCertificate());
    xades.setSigningCertificate(signer);
    xades.setCertificateChain(signer);
    // The qmobile parameters wrap the DSS parameters and add the device and the task name that the
    // server shows.
    QMobileSignatureParameters<ASiCWithXAdESSignatureParameters> parameters = new QMobileSignatureParameters<>();
    parameters.setDssSignatureParameters(xades);
    parameters.setDeviceId(device.getId3());
    parameters.setTaskName("contract.txt");
    QMobileSignatureServiceDecorator<ASiCWithXAdESSignatureParameters, QMobileSignatureParameters<ASiCWithXAdESSignatureParameters>, XAdESTimestampParameters> service =
        new QMobileSignatureServiceDecorator<>(new ASiCWithXAdESService(new CommonCertificateVerifier()));

    // The decorator produces the bytes to be signed. createTask sends them to the server, where
    // the task waits as NEW until server.approve acts as the phone, and waitForTask polls until it
    // leaves NEW.
    ToBeSigned dataToSign = service.getDataToSign(document, parameters);
    String taskId = createTask(dataToSign, credentialId, device.getId3());
    assertEquals(SignatureTaskState.NEW, proxy.getTaskStatus(taskId).getTask().getState());
    assertTrue(server.approve(taskId));
    GetTaskStatusResponse status = waitForTask(taskId);
    assertNull(status.getError());

    // The server's base64 dataSigned becomes the signature value (no algorithm given).
    // signDocument builds the container, and validation must find exactly one signature that is
    // both intact and valid.
    SignatureValue value = new SignatureValue(null, Base64.getDecoder().decode(status.getTaskResult().getDataSigned()));
    DSSDocument signed = service.signDocument(document, parameters, value);
    SignedDocumentValidator validator = SignedDocumentValidator.fromDocument(signed);
    validator.setCertificateVerifier(new CommonCertificateVerifier());
    List<AdvancedSignature> signatures = validator.getSignatures();
    assertEquals(1, signatures.size());
    signatures.get(0).checkSignatureIntegrity();
    assertTrue(signatures.get(0).getSignatureCryptographicVerification().isSignatureIntact());
    assertTrue(signatures.get(0).getSignatureCryptographicVerification().isSignatureValid());
  }

  @Test
  @Order(3)
  void cancelledTaskIsNotSigned() throws Exception {
    // Passing a null device id creates the task without a device. After cancelTask the status
    // reports task_cancelled with no result, and a later approve returns false.
    String taskId = createTask(new ToBeSigned(taskData()), QMobileStandIn.CREDENTIAL_ID, null);
    assertNull(proxy.cancelTask(taskId).getError());
    GetTaskStatusResponse status = waitForTask(taskId);
    assertEquals("task_cancelled", status.getError());
    assertNull(status.getTaskResult());
    assertFalse(server.approve(taskId));
  }

  @Test
  @Order(4)
  void refusedTaskCarriesTheDeviceMessage() throws Exception {
    String taskId = createTask(new ToBeSigned(taskData()), QMobileStandIn.CREDENTIAL_ID, QMobileStandIn.DEVICE_ID);
    // refuse returns true for a task that is still pending. Its text comes back as
    // errorDescription next to the task_refused error code.
    assertTrue(server.refuse(taskId, "Refused on the phone"));
    GetTaskStatusResponse status = waitForTask(taskId);
    assertEquals("task_refused", status.getError());
    assertEquals("Refused on the phone", status.getErrorDescription());
  }

  /** The token with task parameters ends its wait when the phone refuses, with the phone's reason. */
  @Test
  @Order(5)
  void refusedTaskFailsTheTokenSignatureWithTheDeviceMessage() throws Exception {
    MobileSignatureTokenWithParameters token = new MobileSignatureTokenWithParameters();
    // The token tracks its task on the last registry entry, so an entry is appended first, as
    // createTask does.
    EntryRegistry.getInstance().appendEntry();
    QMobileSignatureParameters<ASiCWithXAdESSignatureParameters> parameters = new QMobileSignatureParameters<>();
    parameters.setTaskName("contract.txt");
    parameters.setDeviceId(QMobileStandIn.DEVICE_ID);
    // Plays the phone: it checks the last entry every 10 ms (10_000_000 ns) until the token has
    // stored a task id, then refuses that task while signWithParameters is still waiting.
    Thread phone = new Thread(() -> {
      String taskId;
      while ((taskId = EntryRegistry.getInstance().getLast().getTaskId()) == null) {
        LockSupport.parkNanos(10_000_000L);
      }
      server.refuse(taskId, "Refused on the phone");
    });
    phone.start();
    DSSException e = assertThrows(DSSException.class,
        () -> token.signWithParameters(new ToBeSigned(taskData()), token.getKeys().get(0), parameters));
    assertTrue(e.getMessage().contains("Refused on the phone"), e.getMessage());
  }

  /** A task is tracked on the last registry entry, as the sign controller sets it up. */
  private static String createTask(ToBeSigned data, String credentialId, String deviceId) {
    // The entry is appended before proxy.createTask runs, because the proxy stores the new task id
    // on the last entry, which the assertion below checks.
    EntryRegistry.getInstance().appendEntry().setLoginToken(deviceId);
    CreateTaskResponse task = proxy.createTask("contract.txt", data, credentialId, deviceId);
    assertNotNull(task.getTaskId());
    assertEquals(task.getTaskId(), EntryRegistry.getInstance().getLast().getTaskId());
    return task.getTaskId();
  }

  /** Polls like the mobile signature token does, while the task is NEW and without error. */
  private static GetTaskStatusResponse waitForTask(String taskId) throws InterruptedException {
    // Makes at most 100 polls 100 ms apart, about 10 s in all, and stops early on an error, a
    // missing task or a state other than NEW. The last status is returned even if it is still NEW.
    GetTaskStatusResponse status = proxy.getTaskStatus(taskId);
    for (int i = 0; i < 100 && status.getError() == null && status.getTask() != null
        && SignatureTaskState.NEW.equals(status.getTask().getState()); i++) {
      Thread.sleep(100);
      status = proxy.getTaskStatus(taskId);
    }
    return status;
  }

  /** Task data with one SHA-256 hash, zipped as the program's decorator does. */
  private static byte[] taskData() throws Exception {
    // One entry whose hash is the base64 SHA-256 of the single byte "a", zipped under
    // task_input_data.json. It serves as task input for tests 3 to 5, where nothing is signed.
    String json = "{\"entries\":[{\"identifier\":\"0\",\"fileName\":\"a.txt\",\"hashValue\":\""
        + Base64.getEncoder().encodeToString(DigestAlgorithm.SHA256.getMessageDigest().digest("a".getBytes(StandardCharsets.UTF_8))) + "\"}]}";
    return ZipUtils.createZip(Map.of("task_input_data.json", json.getBytes(StandardCharsets.UTF_8)));
  }

  private static String causes(Throwable e) {
    StringBuilder out = new StringBuilder();
    // Each message in the chain is followed by " | ", so a missing message shows up as "null | ".
    for (Throwable t = e; t != null; t = t.getCause()) {
      out.append(t.getMessage()).append(" | ");
    }
    return out.toString();
  }

  /**
   * When the login flow reports that it could not open a browser, open its sign-in URL: the
   * stand-in answers with a redirect to the program's loopback listener, which is then called.
   */
  private static void actAsBrowser() {
    // The current log4j core context; the logger added below becomes active only after
    // updateLoggers.
    LoggerContext context = (LoggerContext) LogManager.getContext(false);
    AbstractAppender browser = new AbstractAppender("test-browser", null, null, true, Property.EMPTY_ARRAY) {
      @Override
      public void append(LogEvent event) {
        Object[] parameters = event.getMessage().getParameters();
        // Only a WARN event whose first parameter is a URI counts as the sign-in URL. It is opened
        // on a new thread, so the logging call returns at once and does not hold up the login
        // flow.
        if (event.getLevel() == Level.WARN && parameters != null && parameters.length > 0 && parameters[0] instanceof URI) {
          URI signIn = (URI) parameters[0];
          new Thread(() -> open(signIn)).start();
        }
      }
    };
    // log4j passes events only to a started appender.
    browser.start();
    // Logger config for the login flow's logger name at level ALL, additive, so its events still
    // reach the parent appenders as well.
    LoggerConfig config = new LoggerConfig("auth.oidc.OidcLoginFlow", Level.ALL, true);
    config.addAppender(browser, Level.ALL, null);
    context.getConfiguration().addLogger(config.getName(), config);
    context.updateLoggers();
  }

  private static void open(URI signIn) {
    try {
      // Redirects are not followed, so the Location header of the sign-in answer can be read and
      // then requested directly as the loopback callback.
      HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).build();
      HttpResponse<Void> login = client.send(HttpRequest.newBuilder(signIn).build(), HttpResponse.BodyHandlers.discarding());
      String callback = login.headers().firstValue("Location").orElseThrow();
      client.send(HttpRequest.newBuilder(URI.create(callback)).build(), HttpResponse.BodyHandlers.discarding());
    } catch (Exception e) {
      // A missing Location header or a failed request surfaces as an IllegalStateException on the
      // opening thread, not in the test thread.
      throw new IllegalStateException(e);
    }
  }
}
