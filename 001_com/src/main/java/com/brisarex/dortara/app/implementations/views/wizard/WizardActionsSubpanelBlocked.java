package com.brisarex.dortara.app.implementations.views.wizard;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.actionspanel.ActionsPanelHolder;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * A wizard page whose showWindow, called off the event thread, returns only when the wizard is
 * released: by releaseWindow (from this page or a later one) or by closing this page's window.
 */
@SuppressWarnings("serial")
public abstract class WizardActionsSubpanelBlocked extends WizardActionsSubpanel {

  /**
   * Static, so all blocked pages share one flag; only one wizard can be waited for at a time.
   */
  private static final Object lock = new Object();
  /**
   * Starts true, so a release before any page is shown does nothing harmful.
   */
  private static boolean released = true;

  public WizardActionsSubpanelBlocked(ActionsPanelHolder wizardPanelHolder) {
    super(wizardPanelHolder);
  }

  /**
   * Lets the caller waiting in showWindow go on.
   */
  public static void releaseWindow() {
    synchronized (lock) {
      released = true;
      lock.notifyAll();
    }
  }

  @Override
  protected PanelToWindowAdapter createWindow(Window parent) {
    // Closing the window by any means releases the waiting caller, so it never waits on a window
    // that has gone.
    return super.createWindow(parent).addCloseListener(o -> releaseWindow());
  }

  @Override
  public void showWindow(boolean asDialog, Window parent) {
    synchronized (lock) {
      // Cleared before the page is shown, so a release that comes while showing is not lost.
      released = false;
    }
    super.showWindow(asDialog, parent);
    // No wait on the event thread, since that would block the dialog it waits for.
    if (!SwingUtilities.isEventDispatchThread()) {
      synchronized (lock) {
        // The loop covers spurious wakeups and notifyAll calls that come before the flag is set.
        while (!released) {
          try {
            lock.wait();
          } catch (InterruptedException e) {
            // The interrupt flag is restored, and the method returns while released is still
            // false.
            Thread.currentThread().interrupt();
            return;
          }
        }
      }
    }
  }

  /**
   * Shows the page again without waiting, for a wizard already being waited for.
   */
  protected void showWindow_old() {
    // Does not clear the flag or wait, so a caller already waiting keeps waiting for the same
    // release.
    super.showWindow(false, null);
  }
}
