package com.brisarex.dortara.app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brisarex.dortara.projectversions.ProjectVersionStrategyInterface;
import com.brisarex.dortara.projectversions.Version;
import com.brisarex.dortara.projectversions.updates.UpdateScript;
import com.brisarex.dortara.projectversions.updates.UpdatesUtils;
import java.util.Map;
import org.junit.jupiter.api.Test;
import standin.updates.UpdateDescriptorStandIn;

/**
 * Check for updates / auto-update against the update-descriptor stand-in. Auto-update is the
 * licence feature "AutoUpdate", not licensed here: the update timer's check refuses before it asks
 * the server. The descriptor check underneath (isUpdateAvailable, as the gated menu item would run
 * it) finds a newer version and not the same one.
 */
class UpdateManagerGateTest {

  private static final String RUNNING = "6.7.3";

  /**
   * Fixes the running version at 6.7.3, so the comparison does not depend on the build's own
   * version.
   */
  private static void runningVersion() {
    UpdatesUtils.setProjectVersion(new ProjectVersionStrategyInterface() {
      @Override
      public Version loadFromStorage(Version defaultVersion) {
        return Version.valueOf(RUNNING);
      }

      @Override
      public void saveToStorage(Version version) {
      }

      @Override
      public Version actualVersion() {
        return Version.valueOf(RUNNING);
      }

      @Override
      public Map<Version, UpdateScript> updateScripts() {
        // No update scripts.
        return Map.of();
      }
    });
  }

  @Test
  void autoUpdateIsRefusedWithoutLicenceAndTheDescriptorCheckComparesVersions() throws Exception {
    runningVersion();
    try (UpdateDescriptorStandIn server = new UpdateDescriptorStandIn(0, "6.8.0")) {
      AppSettingsAccessor.getUserPreferences().setUpdateUrl(server.url());

      assertFalse(LicenseStatus.isLicenseValid("AutoUpdate"));
      UpdateManager.startUpdateTimer();
      // Gives the timer two seconds to fire. Any request it made would show in requests() below.
      Thread.sleep(2000);
      UpdateManager.stopUpdateTimer();
      // Zero requests: the licence check refused before contacting the server.
      assertEquals(0, server.requests());

      // 6.8.0 is newer than 6.7.3, so an update is found. With the same version, none is found.
      assertTrue(UpdateManager.isUpdateAvailable());
      server.setNewVersion(RUNNING);
      assertFalse(UpdateManager.isUpdateAvailable());
      // Two requests, one for each isUpdateAvailable call; the timer added none.
      assertEquals(2, server.requests());
    }
  }
}
