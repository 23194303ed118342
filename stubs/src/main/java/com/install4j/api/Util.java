// Stand-in for the install4j runtime API (com.install4j.api): only the members this project calls.
package com.install4j.api;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

public class Util {
  /**
   * @return the active window of this application while it is showing (a chooser just closed may
   *     still be the active one), or null
   */
  public static Window getParentWindow() {
    Window active = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    return active != null && active.isShowing() ? active : null;
  }
}
