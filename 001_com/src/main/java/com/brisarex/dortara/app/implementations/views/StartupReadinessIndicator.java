package com.brisarex.dortara.app.implementations.views;

import app.ui.Services;

import com.brisarex.dortara.app.utils.StartupIndicatorModel;
import com.brisarex.dortara.app.utils.StartupReadinessTracker;

import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Non-blocking startup readiness indicator.
 *
 * <p>Visible while {@link StartupReadinessTracker} reports pending or failed
 * tasks. Polls the tracker on a short interval and updates its state on the EDT;
 * the display decision itself is made by {@link StartupIndicatorModel}.
 */
public final class StartupReadinessIndicator extends JPanel {

  private static final Logger log = LogManager.getLogger(StartupReadinessIndicator.class);

  /** Poll interval for reflecting tracker state changes (EDT milliseconds). */
  private static final int POLL_INTERVAL_MS = 300;

  private final JLabel label;
  private final Icon loadingIcon;
  private final Icon failedIcon;
  private final StartupReadinessTracker tracker;
  private final StartupIndicatorModel model;
  // Computed once at construction.
  private final StartupIndicatorModel.RefreshProbe refreshStatus;
  private final Timer pollingTimer;
  private Icon currentIcon;
  /** Whether the background-refresh indicator text has been shown at least once (used to log once). */
  private boolean bgRefreshShownLogged = false;

  private static final String LOADING_BASE = "Inicializácia služieb";
  private static final String LOADING_TSL_BASE = "Inicializujem dôveryhodné zoznamy";
  private static final String BG_REFRESH_BASE = "Aktualizujem dôveryhodné zoznamy";
  /**
   * All four suffixes are three characters long, so the text keeps its length while the dots
   * animate.
   */
  private static final String[] DOTS = {"   ", ".  ", ".. ", "..."};
  /**
   * Advanced on each loading tick and taken modulo DOTS.length; for example, 5 gives index 1,
   * which is ".  ".
   */
  private int dotIndex = 0;

  public StartupReadinessIndicator() {
    super(new FlowLayout(FlowLayout.LEFT, 2, 2));

    this.label = new JLabel();
    this.loadingIcon = Services.icons.loadingIcon();
    this.failedIcon = Services.icons.invalidIcon16();
    this.tracker = StartupReadinessTracker.getInstance();
    this.model = new StartupIndicatorModel(System.currentTimeMillis());
    this.refreshStatus = StartupIndicatorModel.RefreshProbe.create();
    add(label);

    // Hide immediately when no tasks were registered or all tasks are already done.
    if (!tracker.hasTasks()
        || model.computeDisplayState(tracker, refreshStatus, System.currentTimeMillis())
            == StartupIndicatorModel.DisplayState.HIDDEN_FINAL) {
      // When hidden at construction, pollingTimer stays null and never starts; stopTimer() and
      // dispose() allow for that.
      setVisible(false);
      this.pollingTimer = null;
      return;
    }

    // Sets the first text immediately instead of waiting 300 ms for the first tick.
    updateFromTracker();
    // A Swing Timer fires on the EDT, so updateFromTracker may touch the label directly.
    this.pollingTimer = new Timer(POLL_INTERVAL_MS, e -> updateFromTracker());
    pollingTimer.start();
  }

  private void updateFromTracker() {
    StartupIndicatorModel.DisplayState state =
        model.computeDisplayState(tracker, refreshStatus, System.currentTimeMillis());

    String text;
    Icon icon;

    switch (state) {
      case FAILED_FINAL:
        // The failed state shows the tracker's message without dots and leaves dotIndex unchanged.
        text = tracker.getStatusMessage();
        icon = failedIcon;
        break;
      case LOADING_TSL:
        text = LOADING_TSL_BASE + DOTS[dotIndex % DOTS.length];
        icon = loadingIcon;
        dotIndex++;
        break;
      case BACKGROUND_TSL_REFRESH:
        text = BG_REFRESH_BASE + DOTS[dotIndex % DOTS.length];
        icon = loadingIcon;
        dotIndex++;
        if (!bgRefreshShownLogged) {
          bgRefreshShownLogged = true;
          log.info("[STARTUP_PROGRESS] background tsl online refresh indicator shown");
        }
        break;
      // The hidden states also land here. Their text is set, but the panel is hidden below.
      default:
        text = LOADING_BASE + DOTS[dotIndex % DOTS.length];
        icon = loadingIcon;
        dotIndex++;
        break;
    }
    label.setText(text);
    label.setToolTipText(tracker.describe());
    // Replaces the icon only when the state changes it, not on every 300 ms tick.
    if (icon != currentIcon) {
      label.setIcon(icon);
      currentIcon = icon;
    }

    if (state == StartupIndicatorModel.DisplayState.HIDDEN_FINAL) {
      // Hiding for good stops polling, and nothing restarts the timer.
      stopTimer();
      applyVisible(false);
      log.info("[STARTUP_PROGRESS] indicator hidden");
      log.info("[StartupReadiness] Indicator hidden: all tasks ready.");
    } else if (state == StartupIndicatorModel.DisplayState.HIDDEN_PENDING_BG_REFRESH) {
      // Keep polling so the indicator can reappear for a background refresh.
      applyVisible(false);
    } else if (state == StartupIndicatorModel.DisplayState.FAILED_FINAL) {
      // Polling stops, so the failure text stays even if the tracker changes later.
      stopTimer();
      applyVisible(true);
      log.info("[StartupReadiness] Indicator stays visible: one or more tasks failed.");
    } else {
      applyVisible(true);
    }
  }

  private void applyVisible(boolean visible) {
    // Skips the parent revalidate and repaint when visibility is unchanged, which is the case on
    // most ticks.
    if (isVisible() == visible) return;
    setVisible(visible);
    // Re-layout the parent so the visibility change takes effect.
    Container parent = getParent();
    if (parent != null) {
      parent.revalidate();
      parent.repaint();
    }
  }

  private void stopTimer() {
    if (pollingTimer != null && pollingTimer.isRunning()) {
      pollingTimer.stop();
    }
  }

  /** Stops the polling timer; call when the indicator is discarded. */
  public void dispose() {
    // A running Swing Timer stays referenced by the timer queue and keeps calling into this panel
    // until it is stopped.
    stopTimer();
  }
}
