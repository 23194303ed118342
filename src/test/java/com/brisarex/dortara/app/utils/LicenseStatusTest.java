package com.brisarex.dortara.app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.enums.SignOperation;
import com.brisarex.common.AppPaths;
import com.brisarex.dortara.ui.untrusted.activation.AppActivator;
import com.brisarex.dortara.ui.untrusted.activation.webservice.EActivateRetVal;
import com.brisarex.dortara.ui.untrusted.activation.ProductKey;
import com.brisarex.dortara.ui.untrusted.activation.UserFilledParams;
import com.brisarex.dortara.ui.untrusted.activation.exceptions.ProductKeyFormatException;
import com.brisarex.dortara.ui.untrusted.activation.licensechecker.FileLicenseChecker;
import com.brisarex.dortara.ui.untrusted.activation.licensechecker.LicenseCheckerFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * No licence can be verified in this build, so the application is the free edition: every licensed
 * feature (signing, batch signing, auto-update) is refused, with or without a licence file.
 */
class LicenseStatusTest {

  private static final String[] FEATURES = {"DortaRa6", "CAdESetsiSign", "PAdESetsiSign", "XAdESetsiSign", "BatchSign", "AutoUpdate"};

  @TempDir
  Path dir;

  @BeforeAll
  static void loadLicenseStatus() {
    // the class points the factory at the installed licence path when it loads; the tests then
    // point it at their own files
    LicenseStatus.isFreeEdition();
  }

  @AfterAll
  static void restoreInstalledLicensePath() {
    LicenseCheckerFactory.initLicensePath(AppPaths.licenseKeyPath);
  }

  private void useLicenseFile(Path file) {
    LicenseCheckerFactory.initLicensePath(file.toString());
    LicenseCheckerFactory.refreshInstance();
  }

  private static void assertUnlicensed() {
    for (String feature : FEATURES) {
      assertFalse(LicenseStatus.isLicenseValid(feature), feature);
    }
    for (SignOperation operation : SignOperation.ALL_OPERATIONS) {
      assertFalse(LicenseStatus.isProductLicensed(operation), operation.toString());
    }
    assertTrue(LicenseStatus.isFreeEdition());
    assertFalse(LicenseStatus.hasPaidLicense());
    assertEquals("Free", LicenseStatus.getEditionName());
    assertFalse(LicenseStatus.getValidUntil().isPresent());
    assertNull(LicenseStatus.getProductKey2());
    assertNull(LicenseStatus.getOrganizationName2());
  }

  @Test
  void withoutALicenceFileEverythingIsRefused() {
    Path missing = dir.resolve("license").resolve("license.key");
    useLicenseFile(missing);

    assertUnlicensed();
    assertNull(new FileLicenseChecker(missing.toString()).getXmlLicence());
  }

  @Test
  void aGarbageLicenceFileIsReadAndRefused() throws Exception {
    Path file = dir.resolve("license.key");
    String garbage = "this is not a licence \u0000\u00ff ###";
    Files.write(file, garbage.getBytes(StandardCharsets.UTF_8));
    useLicenseFile(file);

    assertUnlicensed();
    FileLicenseChecker checker = new FileLicenseChecker(file.toString());
    assertEquals(garbage, checker.getXmlLicence());
    for (String feature : FEATURES) {
      assertFalse(checker.isValid(feature), feature);
    }
    assertNull(checker.getLicenseValidTo());
  }

  @Test
  void randomBytesAsLicenceFileAreRefused() throws Exception {
    Path file = dir.resolve("license.key");
    byte[] bytes = new byte[4096];
    new java.util.Random(7).nextBytes(bytes);
    Files.write(file, bytes);
    useLicenseFile(file);

    assertUnlicensed();
  }

  @Test
  void theInstalledLicencePathGivesNoLicenceEither() {
    LicenseCheckerFactory.initLicensePath(AppPaths.licenseKeyPath);
    LicenseCheckerFactory.refreshInstance();

    assertUnlicensed();
  }

  /** Activation cannot make a licence here: without the service it is a server error, and no licence file is written. */
  @Test
  void activationMakesNoLicence() throws Exception {
    Path file = dir.resolve("license").resolve("license.key");
    AppActivator activator = new AppActivator(file.toString(), "DortaRa 6");
    UserFilledParams params = new UserFilledParams("", "", "", "", ProductKey.fromString("ABCD-EFGH"));

    assertEquals(EActivateRetVal.SERVER_ERROR, activator.activateThroughWebService("http://127.0.0.1:1/activation", null, params));
    assertThrows(UnsupportedOperationException.class, () -> activator.activateAfterEmailActivationCode("code", dir.resolve("regForm.txt").toString()));
    assertFalse(Files.exists(file));
    assertThrows(ProductKeyFormatException.class, () -> ProductKey.fromString("  "));

    useLicenseFile(file);
    assertUnlicensed();
  }
}
