package com.brisarex.dortara.app.utils;

import app.dortara.proxy.QMobileProxyImpl;
import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.crypto.exceptions.ProcessCanceledException;
import com.brisarex.dortara.app.settings.views.WaitingForBrowserLogin;
import com.brisarex.dortara.app.settings.views.WaitingForMobileSignPanel;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Steps of signing with a QMobile certificate: the browser login and the waiting dialog.
 */
public class SigningUtils {

  private SigningUtils() {
  }

  /**
   * The non-modal dialog shown while the mobile device signs the given task.
   */
  public static PanelToWindowAdapter createMobileSignDialog(Component parent, String qmobileTaskUuid) {
    // The dialog is centred on the window that holds the parent component, at a fixed size of 504
    // by 313.
    return new PanelToWindowAdapter(new WaitingForMobileSignPanel(qmobileTaskUuid),
        app.bundles.StringBundles.windowsTitlesBundle.waitForMobileSignTitle(), PanelToWindowAdapter.POSITION.CENTER_TO_PARENT,
        new Dimension(504, 313), false, PanelToWindowAdapter.WINDOW_TYPE.DIALOG, false, false, false, null,
        UiUtils.getParentWindow(parent), null, null);
  }

  /**
   * Logs in through the browser unless already logged in; an interrupted login cancels the
   * signing, a failed one throws.
   */
  public static void ensureBrowserLogin(Component parent) {
    // When the proxy is already logged in, no window is shown.
    if (QMobileProxyImpl.getInstance().isLoggedIn()) {
      return;
    }
    WaitingForBrowserLogin.LoginResult loginResult = WaitingForBrowserLogin.showWindow(UiUtils.getParentWindow(parent));
    // Interruption is checked first, so an interrupted login is reported as a cancel even if it
    // also did not succeed.
    if (loginResult.interrupted) {
      throw new ProcessCanceledException(app.bundles.StringBundles.signServiceResultBundle.errorProcessCanceled());
    }
    if (!loginResult.succeeded) {
      // The login's exception becomes the cause, under the signing error title.
      throw new DortaRaRuntimeException(app.bundles.StringBundles.commonStrings.signErrorTitle(), loginResult.exception);
    }
  }
}
