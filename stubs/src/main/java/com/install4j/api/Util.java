// Stand-in for the install4j runtime API (com.install4j.api): only the members this project calls.
package com.install4j.api;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

public class Util {
  /**
   * @return the active window of this application, or null if none is active
   */
  public static Window getParentWindow() {
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
  }
}
