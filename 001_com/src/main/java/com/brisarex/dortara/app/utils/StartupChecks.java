package com.brisarex.dortara.app.utils;

import com.brisarex.dortara.app.Startup;

import java.awt.Component;

/**
 * Gate before signing: the signing services (and the QMobile proxy for mobile certificates) must
 * have finished starting; otherwise their start is requested and the user is told to wait.
 */
public class StartupChecks {

  private StartupChecks() {
  }

  /**
   * Returns true when signing can go ahead; otherwise shows a message and returns false.
   */
  public static boolean checkStartupOrShowError(Component parent, boolean qmobileCertificate) {
    // Core readiness is checked first. If the core is not ready, the QMobile check is not reached.
    if (!Startup.isCoreReady()) {
      Startup.requestCoreWarmup();
      MessageDialogs.showInformation(parent, app.bundles.StringBundles.infoStrings.startupServicesAvailableAfterInitialization());
      return false;
    }
    // Certificates other than QMobile ones never wait for the QMobile proxy.
    if (qmobileCertificate && !Startup.isQMobileReady()) {
      Startup.requestQMobileWarmup();
      MessageDialogs.showInformation(parent, app.bundles.StringBundles.infoStrings.startupServicesAvailableAfterInitialization());
      return false;
    }
    return true;
  }
}
