package com.brisarex.dortara.app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brisarex.common.AppPaths;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.ui.untrusted.activation.licensechecker.LicenseCheckerFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.activation.ActivationStandIn;

/**
 * Licence activation (Help > activate, first-run wizard) against the activation stand-in, which
 * refuses everything: no product key and no e-mail code activates the program. ActivationUtils
 * creates the empty licence file on Linux before it asks the service; the test removes what it
 * created.
 */
class ActivationRefusalTest {

  private ActivationStandIn service;
  private boolean licenseExisted;
  private boolean licenseFolderExisted;

  @BeforeEach
  void startService() throws Exception {
    // Recorded first, so cleanup deletes only what activation created, never a licence that was
    // already there.
    licenseExisted = Files.exists(Paths.get(AppPaths.licenseKeyPath));
    licenseFolderExisted = Files.exists(Paths.get(AppPaths.licenseFolder));
    service = new ActivationStandIn(0);
    AppSettingsAccessor.getUserPreferences().setActivationUrl(service.url());
  }

  @AfterEach
  void stopService() throws Exception {
    service.close();
    // The file goes before its folder, because deleteIfExists fails on a folder that is not empty.
    if (!licenseExisted) {
      Files.deleteIfExists(Paths.get(AppPaths.licenseKeyPath));
    }
    if (!licenseFolderExisted) {
      Files.deleteIfExists(Paths.get(AppPaths.licenseFolder));
    }
    // Refreshed after cleanup, so later tests see the files as they now are.
    LicenseCheckerFactory.refreshInstance();
  }

  private static void assertNotLicensed() {
    // Refreshed so the check reads the licence state activation left.
    LicenseCheckerFactory.refreshInstance();
    assertFalse(LicenseStatus.isLicenseValid("DortaRa6"));
    assertFalse(LicenseStatus.isLicenseValid("AutoUpdate"));
    assertFalse(LicenseStatus.hasPaidLicense());
  }

  // A blank key is refused before any service call, with the "invalid product key" message.
  @Test
  void blankProductKeyIsRefusedAsInvalid() {
    DortaRaUserException e = assertThrows(DortaRaUserException.class, () -> ActivationUtils.activate("   "));
    assertEquals(app.bundles.StringBundles.errorStrings.invalidProductKey(), e.getMessage());
    // Zero requests shows the blank key was refused locally.
    assertEquals(0, service.requests());
    assertNotLicensed();
  }

  // A well-formed key goes to the service, which refuses it: the invalid-key message, nothing
  // licensed afterwards; with the service gone the unreachable-server message (the e-mail fallback).
  @Test
  void productKeyIsRefused() {
    DortaRaUserException e = assertThrows(DortaRaUserException.class, () -> ActivationUtils.activate("ABCDE-FGHIJ-KLMNO-PQRST"));
    assertEquals(app.bundles.StringBundles.errorStrings.invalidProductKey(), e.getMessage());
    assertEquals(1, service.requests());
    // Nothing is expected to listen on loopback port 1, so the connection fails.
    AppSettingsAccessor.getUserPreferences().setActivationUrl("http://127.0.0.1:1/activation");
    e = assertThrows(DortaRaUserException.class, () -> ActivationUtils.activate("ABCDE-FGHIJ-KLMNO-PQRST"));
    assertEquals(app.bundles.StringBundles.errorStrings.unableToConnectActivationServer(), e.getMessage());
    assertNotLicensed();
  }

  // The e-mail activation code (offline fallback) is refused as well.
  @Test
  void emailActivationCodeIsRefused() {
    // Any RuntimeException passes here; the message is not checked.
    assertThrows(RuntimeException.class, () -> ActivationUtils.activateByEmailCode("0123456789"));
    assertNotLicensed();
  }
}
