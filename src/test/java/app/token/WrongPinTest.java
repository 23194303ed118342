/*
 * Asks the signer entity for private keys with given token settings and login managers and checks
 * its answers. askKeys sends one GetTokenPrivateKeyRequest per certificate from a message loop
 * thread, and waits for each reply before sending the next. A wrong PKCS#12 password and a wrong
 * card PIN must both give INVALID_PIN and no key. Two entries in one file must each give their own
 * key.
 */
package app.token;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import app.container.SigningContext;
import app.message.Message;
import app.message.MessageLoopThread;
import com.brisarex.crypto.certificatePath.CertificatePath;
import com.brisarex.crypto.exceptions.InvalidPinException;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.pkcs12.Pkcs12TokenLoginManager;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.P11OrP12;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignerP12TokenSettings;
import com.brisarex.downloads.qsignservice.schemas.servicesettings.SignerTokenSettings;
import com.brisarex.dortara.dss.signing.DocumentSigningTest;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.brisarex.msgfw.enums.MessageCode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import signing3.DefaultSignController;
import standin.token.SoftHsmToken;
import standin.token.TestCard;

/**
 * A wrong PIN (here the password of a PKCS#12 file) is answered with its message and
 * signs nothing. The request goes to the signer entity the sign step talks to (behind the licence
 * gate); its answer carries INVALID_PIN and no key, which the sign controllers turn into the
 * "invalid PIN" error.
 */
class WrongPinTest {

  /**
   * Static, so all tests share one folder; each writes its keys to different paths.
   */
  @TempDir
  static Path dir;

  @Test
  void wrongPkcs12PasswordIsAnsweredWithInvalidPinAndNoKey() throws Exception {
    SignerP12TokenSettings p12 = new SignerP12TokenSettings();
    p12.setFilePath(DocumentSigningTest.makeKey(dir).toString());
    P11OrP12 settings = new P11OrP12();
    settings.setP12Token(p12);

    // WrongPassword supplies "wrong", which is not the file's password, for the certificate made
    // by makeKey.
    GetTokenPrivateKeyResponse response = askKeys(settings, new WrongPassword(), DocumentSigningTest.signerCertificate).get(0);
    assertEquals(MessageCode.INVALID_PIN, response.getCode());
    assertNull(response.getPrivateKey(), "no key, nothing signed");

    // as SignDocumentProcess and SignHelper.handleSignResult answer it
    Exception shown = DefaultSignController.mapSignResultToException(new SignResponse(SignResult.ERROR_INVALID_PIN, response.getErrorMessage()));
    assertInstanceOf(InvalidPinException.class, shown);
    assertEquals(app.bundles.StringBundles.signServiceResultBundle.errorInvalidPin(), shown.getMessage());
  }

  /** The same on a card (SoftHSM2) whose slot is not configured, so every slot is searched. */
  @Test
  void wrongCardPinIsAnsweredWithInvalidPinAndNoKey() throws Exception {
    // The card is set up with PIN "1234", and the login below offers "4321".
    X509Certificate card = TestCard.setUp(dir.resolve("softhsm2.conf"), "1234");
    SignerTokenSettings p11 = new SignerTokenSettings();
    p11.setPkcs11Path(SoftHsmToken.library());
    P11OrP12 settings = new P11OrP12();
    settings.setP11Token(p11);

    GetTokenPrivateKeyResponse response = askKeys(settings, new Pkcs11LoginManager(p11, "4321".toCharArray()), card).get(0);
    assertEquals(MessageCode.INVALID_PIN, response.getCode());
    assertNull(response.getPrivateKey(), "no key, nothing signed");
  }

  /** Two certificates of one file asked for in turn with one login: each gets its own key. */
  @Test
  void eachCertificateGetsItsOwnKey() throws Exception {
    KeyStore.PasswordProtection password = new KeyStore.PasswordProtection("secret".toCharArray());
    KeyStore both = KeyStore.getInstance("PKCS12");
    // Loading with nulls creates an empty keystore; setEntry needs a loaded store.
    both.load(null, null);
    X509Certificate[] certificates = new X509Certificate[2];
    for (int i = 0; i < 2; i++) {
      KeyStore one = KeyStore.getInstance("PKCS12");
      try (var in = Files.newInputStream(DocumentSigningTest.makeKey(Files.createDirectories(dir.resolve("key" + i))))) {
        one.load(in, password.getPassword());
      }
      // Copies the key entry "signer" of each generated file into the combined store as "signer0"
      // and "signer1", protected with the same password.
      both.setEntry("signer" + i, one.getEntry("signer", password), password);
      // Reads signerCertificate right after each makeKey call, so each slot holds the certificate
      // in effect at that point.
      certificates[i] = DocumentSigningTest.signerCertificate;
    }
    Path file = dir.resolve("both.p12");
    try (var out = Files.newOutputStream(file)) {
      both.store(out, password.getPassword());
    }
    SignerP12TokenSettings p12 = new SignerP12TokenSettings();
    p12.setFilePath(file.toString());
    P11OrP12 settings = new P11OrP12();
    settings.setP12Token(p12);

    // Keeps WrongPassword's other methods and gives the correct password, so one login object
    // serves both requests.
    Pkcs12TokenLoginManager login = new WrongPassword() {
      @Override
      public KeyStore.PasswordProtection getUserPin() {
        return password;
      }
    };
    List<GetTokenPrivateKeyResponse> responses = askKeys(settings, login, certificates);
    for (int i = 0; i < certificates.length; i++) {
      // A match at index i shows that the key returned for the i-th request belongs to the
      // certificate that was asked for.
      assertEquals(certificates[i], responses.get(i).getPrivateKey().getCertificate().getCertificate());
    }
  }

  /**
   * Asks the signer entity the sign step talks to, with these token settings and this login, for
   * the key of each certificate in turn, and returns its answers.
   */
  private static List<GetTokenPrivateKeyResponse> askKeys(P11OrP12 settings, TokenLoginManager login, X509Certificate... certificates)
      throws Exception {
    BlockingQueue<Message> answers = new LinkedBlockingQueue<>();
    // Every reply routed to this thread goes into answers, which askKeys polls.
    MessageLoopThread requester = new MessageLoopThread(null, WrongPinTest.class) {
      @Override
      protected void routeMessage(Message message) {
        answers.add(message);
      }
    };
    Pkcs11SignerEntity entity = new Pkcs11SignerEntity(null);
    List<GetTokenPrivateKeyResponse> responses = new ArrayList<>();
    try {
      // The token settings are set before the first request is queued.
      entity.tokenSettings = settings;
      for (X509Certificate certificate : certificates) {
        CertificatePath path = new CertificatePath(new CertificateHolder(certificate.getEncoded()), new Date());
        entity.enqueue(new GetTokenPrivateKeyRequest(requester, new SigningContext(path, login)));
        // A missed 60-second poll gives null, which fails assertInstanceOf. Waiting for each reply
        // before the next request keeps responses in the same order as certificates.
        responses.add(assertInstanceOf(GetTokenPrivateKeyResponse.class, answers.poll(60, TimeUnit.SECONDS)));
      }
    } finally {
      // Both message loops are stopped even when an assertion fails, so no thread outlives the
      // test.
      entity.stopAndJoin();
      requester.stopAndJoin();
    }
    return responses;
  }

  /**
   * A stub login whose getUserPin returns a new "wrong" password on each call.
   */
  static class WrongPassword implements Pkcs12TokenLoginManager {
    @Override
    public KeyStore.PasswordProtection getUserPin() {
      return new KeyStore.PasswordProtection("wrong".toCharArray());
    }

    @Override
    public boolean isClosed() {
      return false;
    }

    @Override
    public void close() {
    }
  }
}
