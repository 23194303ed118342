/*
 * Runs the web signer's tasks against PortalStandIn and the SoftHsmToken: reading certificates,
 * signing, and cancelling. Each test opens a transaction on the portal under its own SignId and
 * builds a session from alternating key and value arguments. It then runs a task on the test
 * thread and checks what the portal recorded for that transaction. The portal is started once for
 * the class. The PIN and login state are shared through WebSignerTestSupport, and the wrong-PIN
 * test restores them.
 */
package com.brisarex.dortara.webclient.ui.main;

import static com.brisarex.dortara.webclient.ui.main.WebSignerTestSupport.message;
import static com.brisarex.dortara.webclient.ui.main.WebSignerTestSupport.readCertificates;
import static com.brisarex.dortara.webclient.ui.main.WebSignerTestSupport.session;
import static com.brisarex.dortara.webclient.ui.main.WebSignerTestSupport.text;
import static com.brisarex.dortara.webclient.ui.main.WebSignerTestSupport.tokenCertificate;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brisarex.dortara.esigner.ws.model.CancelReasonAgnostic;
import com.brisarex.dortara.webclient.crypto.keystore.KeyStoreInstance;
import com.brisarex.dortara.x509.CertificateHolder;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.portal.PortalStandIn;
import standin.portal.PortalStandIn.State;
import standin.portal.PortalStandIn.Transaction;
import standin.token.SoftHsmToken;

/**
 * The web signer's signing jobs against the portal stand-in (SOAP when no ServerVersion is given,
 * REST otherwise) and the SoftHSM2 token, through the tasks the main window runs.
 */
class PortalSigningTest {

  private static PortalStandIn portal;

  @BeforeAll
  static void start() throws Exception {
    WebSignerTestSupport.start();
    portal = new PortalStandIn(0);
  }

  @AfterAll
  static void stop() {
    portal.close();
  }

  private static boolean sign(SignatureTransactionSession session) throws Exception {
    // get waits for the certificate-reading task and returns its map from alias to certificate.
    // The token is expected to hold exactly one certificate.
    Map<String, CertificateHolder> certificates = readCertificates(session).get();
    assertEquals(1, certificates.size());
    String alias = certificates.keySet().iterator().next();
    // run executes the task on this thread, so get returns the result that is already computed.
    SigningTask task = new SigningTask(session, alias, certificates.get(alias).getEncoded());
    task.run();
    return task.get();
  }

  @Test
  void signsOverSoap() throws Exception {
    Transaction transaction = portal.open("soap-1", List.of("Contract".getBytes(StandardCharsets.UTF_8)));

    assertTrue(sign(session("ServerSettings", portal.soapUrl(), "SignId", "soap-1")));

    assertEquals(State.SIGNED, transaction.state);
    // The portal received the token's certificate byte for byte.
    assertArrayEquals(tokenCertificate.getEncoded(), transaction.certificate.getEncoded());
  }

  @Test
  void signsBatchOverRest() throws Exception {
    Transaction transaction = portal.open("rest-1", List.of("first".getBytes(StandardCharsets.UTF_8), "second".getBytes(StandardCharsets.UTF_8)));

    // The extra BaseUri and ServerVersion "2" arguments select REST. Two documents must give two
    // signature values.
    assertTrue(sign(session("ServerSettings", portal.soapUrl(), "BaseUri", portal.baseUri(), "ServerVersion", "2", "SignId", "rest-1")));

    assertEquals(State.SIGNED, transaction.state);
    assertEquals(2, transaction.signatureValues.size());
  }

  @Test
  void cancelsOverSoapAndRest() throws Exception {
    Transaction soap = portal.open("soap-cancel", List.of(new byte[] { 1 }));
    Transaction rest = portal.open("rest-cancel", List.of(new byte[] { 2 }));
    for (SignatureTransactionSession session : List.of(
        session("ServerSettings", portal.soapUrl(), "SignId", "soap-cancel"),
        session("ServerSettings", portal.soapUrl(), "BaseUri", portal.baseUri(), "ServerVersion", "2", "SignId", "rest-cancel"))) {
      // Each session gets its own MainController and sends the reason USER_CANCEL_SIGN.
      CancellationTask task = new CancellationTask(session, new MainController(), CancelReasonAgnostic.USER_CANCEL_SIGN);
      task.run();
      assertTrue(task.get());
      // A task message has the form "type;;;text", where the text comes from the bundle key.
      assertEquals("info;;;" + text("cancelation_task_cancel_signing"), message(task));
    }
    for (Transaction transaction : List.of(soap, rest)) {
      assertEquals(State.CANCELLED, transaction.state);
      assertEquals("USER_CANCEL_SIGN", transaction.cancelReason);
    }
  }

  @Test
  void wrongPinReadsNoCertificateAndSendsNothing() throws Exception {
    Transaction transaction = portal.open("soap-pin", List.of(new byte[] { 3 }));
    SignatureTransactionSession session = session("ServerSettings", portal.soapUrl(), "SignId", "soap-pin");
    // A fresh login: the program drops its key store, the token its login (as when the card is
    // pulled out and put back).
    KeyStoreInstance.logout();
    SoftHsmToken.logout();
    int prompts = WebSignerTestSupport.pinPrompts.get();
    // The next PIN prompt gets this wrong value. The finally block puts the correct PIN back for
    // later tests.
    WebSignerTestSupport.pinToType = "9999";
    try {
      ReadCertificatesTask task = readCertificates(session);

      assertTrue(task.get().isEmpty());
      assertEquals("warning;;;" + text("error_incorrectPin"), message(task));
      // Exactly one prompt happened, so the wrong PIN was not tried a second time.
      assertEquals(prompts + 1, WebSignerTestSupport.pinPrompts.get());
    } finally {
      WebSignerTestSupport.pinToType = WebSignerTestSupport.PIN;
    }
    // Nothing reached the portal: the transaction is still OPEN and holds no certificate.
    assertEquals(State.OPEN, transaction.state);
    assertNull(transaction.certificate);
  }
}
