/*
 * Checks that with no licence file, every sign operation is refused and the refusal reaches the
 * user as an error dialog. Setup points the licence checker at a path in an empty temp folder and
 * rebuilds it; teardown restores the installed path for later tests. The dialog test runs the gate
 * off the test thread, polls open windows for the dialog, closes it on the Swing thread and then
 * waits for the gate to return.
 */
package app.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import app.enums.SignOperation;
import com.brisarex.common.AppPaths;
import com.brisarex.dortara.app.utils.LicenseStatus;
import com.brisarex.dortara.ui.untrusted.activation.licensechecker.LicenseCheckerFactory;

import java.awt.Window;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence gate in front of signing: without a licence the gate the sign buttons
 * reach (SignHelper.ensureSignable, then LicenseStatus.isProductLicensed in the sign controllers)
 * refuses every sign operation and shows the licence error. Runs under a display (xvfb-run).
 */
class SignGateTest {

  @TempDir
  static Path dir;

  @BeforeAll
  static void noLicence() {
    LicenseStatus.isFreeEdition();
    // license.key lies under a fresh temp folder and is never written, so the checker rebuilt by
    // refreshInstance finds no licence.
    LicenseCheckerFactory.initLicensePath(dir.resolve("license").resolve("license.key").toString());
    LicenseCheckerFactory.refreshInstance();
  }

  @AfterAll
  static void restoreInstalledLicensePath() {
    LicenseCheckerFactory.initLicensePath(AppPaths.licenseKeyPath);
    LicenseCheckerFactory.refreshInstance();
  }

  @Test
  void everySignOperationIsRefused() {
    assertFalse(LicenseStatus.isProductLicensed(SignOperation.DOCUMENT_SIGN));
    assertFalse(LicenseStatus.isProductLicensed(SignOperation.BATCH_SIGN));
    for (SignOperation operation : SignOperation.ALL_OPERATIONS) {
      assertFalse(LicenseStatus.isProductLicensed(operation), operation.toString());
    }
  }

  /** The refusal is shown: the sign button's gate opens the licence error, which the user closes. */
  @Test
  void theGateShowsTheLicenceError() throws Exception {
    // The gate does not return until its dialog is closed, so it runs on a pool thread and the
    // test thread stays free to find and close that dialog.
    CompletableFuture<Void> gate = CompletableFuture.runAsync(
        () -> SignHelper.ensureSignable(null, SignOperation.DOCUMENT_SIGN, null));

    JDialog shown = null;
    long end = System.currentTimeMillis() + 20_000;
    // Polls every 100 ms for up to 20 seconds; if several dialogs are showing, the last one found
    // in a pass is kept.
    while (shown == null && System.currentTimeMillis() < end) {
      Thread.sleep(100);
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog && window.isShowing()) {
          shown = (JDialog) window;
        }
      }
    }
    assertNotNull(shown, "a dialog is shown");
    JOptionPane pane = (JOptionPane) shown.getContentPane().getComponent(0);
    assertEquals(app.bundles.StringBundles.errorStrings.licenseCheck(), pane.getMessage());
    assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());

    JDialog dialog = shown;
    // Setting the value and hiding the dialog on the event thread lets the blocked gate call
    // return; gate.get then fails the test if that takes over 20 seconds.
    SwingUtilities.invokeAndWait(() -> {
      pane.setValue(JOptionPane.OK_OPTION);
      dialog.setVisible(false);
    });
    gate.get(20, TimeUnit.SECONDS);
    assertFalse(LicenseStatus.isProductLicensed(SignOperation.DOCUMENT_SIGN));
  }
}
