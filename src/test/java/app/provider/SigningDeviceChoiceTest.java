package app.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.signer.SignatureService;
import app.startup.FirstRunHome;
import app.ui.tables.SignDevicePanel;
import app.ui.tables.SignDeviceTable;
import com.brisarex.components.CustomPinDialog;
import com.brisarex.dortara.app.implementations.models.CertificateForSignModel;
import com.brisarex.dortara.app.implementations.models.CertificateModel;
import com.brisarex.dortara.app.implementations.views.mainpanels.SignatureSettingsPanel;
import com.brisarex.dortara.app.interfaces.models.CertificateForSignModelInterface.CERT_SOURCE;
import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.google.common.base.Optional;

import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.token.TestCard;

/**
 * Choosing a signing certificate on a first-run setup with the core running: the PIN
 * typed into the PIN dialog is what the dialog hands back, and the certificate chooser's "signing
 * device" lists the bundled devices that hold a token (the SoftHSM2 token stands in for a card),
 * answers a device without its PKCS#11 module with the driver error and goes on to list the
 * card's certificate after its PIN, which the sign panel then names by its holder. Runs under a display (xvfb-run).
 */
class SigningDeviceChoiceTest {

  /**
   * The same PIN sets up the card and is typed into every PIN dialog.
   */
  private static final String PIN = "1234";
  private static X509Certificate tokenCertificate;

  @BeforeAll
  static void firstRunAndCard() throws Exception {
    // The token's certificate is kept so that the listed certificate can be compared with it by
    // serial.
    tokenCertificate = TestCard.setUp(Files.createTempDirectory("softhsm2").resolve("softhsm2.conf"), PIN);
    // The first-run home exists before the core starts.
    FirstRunHome.create("device-home");
    assertTrue(SignatureService.start().getOk());
  }

  @AfterAll
  static void stop() {
    SignatureService.shutdown();
  }

  /** The user types the PIN into the PIN dialog that is showing and presses Enter. */
  static void typePin(String pin) throws Exception {
    JPasswordField field = null;
    // This allows a 20 s deadline, scanned every 100 ms. The first password field in any showing
    // window is taken.
    long end = System.currentTimeMillis() + 20_000;
    while (field == null && System.currentTimeMillis() < end) {
      Thread.sleep(100);
      for (Window window : Window.getWindows()) {
        if (window.isShowing() && field == null) {
          field = find(window);
        }
      }
    }
    assertNotNull(field, "the PIN dialog is shown");
    JPasswordField shown = field;
    // The text is set and postActionEvent is sent on the event thread; postActionEvent acts like
    // pressing Enter in the field.
    SwingUtilities.invokeAndWait(() -> {
      shown.setText(pin);
      shown.postActionEvent();
    });
  }

  private static JPasswordField find(Container container) {
    return UiUtils.listComponents(container).stream().filter(JPasswordField.class::isInstance)
        .map(JPasswordField.class::cast).findFirst().orElse(null);
  }

  @Test
  void thePinTypedIntoTheDialogIsWhatItHandsBack() throws Exception {
    // showDialog blocks until it is answered, so it runs off the test thread. Guava's Optional get
    // throws IllegalStateException if no PIN comes back.
    CompletableFuture<Optional<KeyStore.PasswordProtection>> asked =
        CompletableFuture.supplyAsync(() -> CustomPinDialog.showDialog(null));
    typePin(PIN);
    assertEquals(PIN, new String(asked.get(20, TimeUnit.SECONDS).get().getPassword()));
  }

  @Test
  void theCardIsListedAfterItsPinOnceADeviceWithoutModuleWasRefused() throws Exception {
    // A device with nothing set has no PKCS#11 module path.
    SignDevice noModule = new SignDevice();
    DortaRaUserException refused = assertThrows(DortaRaUserException.class, () -> new PkcsTokenLoader().setDevice(noModule));
    assertEquals(app.bundles.StringBundles.signServiceResultBundle.errorDeviceDriverError(), refused.getMessage());

    // the device combo: the "select device" entry, then the bundled devices whose token is present
    SignDeviceTable.DeviceListModel combo = new SignDeviceTable.DeviceListModel();
    // The two entries are the "select device" placeholder at index 0 and SoftHSM 2 at index 1.
    combo.reload();
    List<SignDevice> devices = combo.getItems();
    assertEquals(2, devices.size(), devices.toString());
    assertEquals("SoftHSM 2", devices.get(1).getName());

    SignDevicePanel certificates = new SignDevicePanel();
    // Selecting the placeholder must leave the certificate list empty.
    certificates.selectDevice(devices.get(0));
    assertTrue(certificates.getModel().getItems().isEmpty(), "no device selected yet");
    // Selecting the card asks for its PIN, so it runs asynchronously while typePin answers. The
    // wait allows 60 s.
    CompletableFuture<Void> listed = CompletableFuture.runAsync(() -> certificates.selectDevice(devices.get(1)));
    typePin(PIN);
    listed.get(60, TimeUnit.SECONDS);
    CertificateModel card = certificates.getModel().getItems().get(0);
    // The certificates are matched by serial number, not by object.
    assertEquals(tokenCertificate.getSerialNumber(), card.getParsedCertificate().toX509Certificate().getSerialNumber());

    // choosing it builds its path in the core, which the device probe left running
    assertNotNull(SignUtils.buildCertificatePath(card.getParsedCertificate()));

    // chosen for signing, the sign panel's "Certificate:" line shows the holder's name, not its
    // type, as the issuer line does (the card's certificate is self-signed)
    SignatureSettingsPanel signPanel = new SignatureSettingsPanel();
    signPanel.viewModel.setCertificate(new CertificateForSignModel(card, devices.get(1).getDriverPath(), CERT_SOURCE.HW_TOKEN));
    // The expected count is 2: both the certificate line and the issuer line show the holder,
    // because the certificate is self-signed.
    assertEquals(2, UiUtils.listComponents(signPanel).stream()
        .filter(c -> c instanceof JLabel && "<html>DortaRa Test Signer</html>".equals(((JLabel) c).getText())).count());
  }
}
