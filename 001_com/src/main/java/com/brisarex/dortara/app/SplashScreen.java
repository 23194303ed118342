/*
 * Drives one shared startup splash window. Callers raise a progress target with animateProgressTo
 * or reportPhase, which also queue milestone texts. A Swing timer eases the bar toward the target
 * and releases queued texts one by one, each once the bar reaches its threshold and the prior text
 * has stayed 900 ms. startFirstRunLongOperation swaps in an indeterminate bar that freezes these
 * updates until finishProgressImmediately jumps to the maximum. showSplash must precede hide or
 * unhide, and both close methods reset the target, easing position and queue.
 */
package com.brisarex.dortara.app;

import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.progressbar.ModernProgressBar;
import com.brisarex.dortara.qsigncommons.resource.QResources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.time.Year;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Startup splash panel shown in its own window. Progress and status text are animated by a Swing
 * timer; all mutable state apart from mainWindow and closePending is touched only on the event
 * dispatch thread.
 */
public class SplashScreen extends javax.swing.JPanel {

    private static final org.apache.logging.log4j.Logger log = org.apache.logging.log4j.LogManager.getLogger(SplashScreen.class);

    public static final String INFO_OPENING = "<html>Otváram aplikáciu, prosím čakajte...</html>";

    public static final String INFO_PORTAL_INIT = "<html>Inicializujem komunikáciu s portálom,<br>prosím čakajte...</html>";

    /**
     * requiredProgressForMessage matches these four milestone texts by equals and ties them to bar
     * values 20, 50, 80 and 90; any other text needs 0.
     */
    private static final String INFO_UI_PREP = "<html>Príprava používateľského rozhrania...</html>";

    private static final String INFO_SETTINGS = "<html>Načítanie základných nastavení...</html>";
    private static final String INFO_TL = "<html>Sťahovanie aktuálneho zoznamu dôveryhodných subjektov...</html>";
    private static final String INFO_FINAL = "<html>Vykonávajú sa posledné úpravy...</html>";
    public static final String COPYRIGHT = "© 2002-" + String.valueOf(Year.now().getValue()) + " Example Corp · Všetky práva vyhradené.";
    private static final String INFO_FIRST_RUN = "<html>Prebieha inicializácia aplikácie,<br>prosím čakajte...</html>";

    private static final SplashScreen singletonInstance = new SplashScreen();

    private JProgressBar progressBar;
    private javax.swing.Timer animateTimer;
    /**
     * Highest target requested so far. animateProgressTo only raises it; closing resets it to 0,
     * and finishProgressImmediately sets it to the maximum.
     */
    private int pendingTargetValue = 0;
    /**
     * Fractional bar position used for easing. The bar shows its floor, so sub-unit steps
     * accumulate across frames.
     */
    private double displayedProgress = 0;
    private final Deque<String> messageQueue = new ArrayDeque<>();
    /**
     * Highest milestone stage (1 to 4) already queued, or 0 for none. Each stage is queued at most
     * once until a close or a first-run start resets this.
     */
    private int highestQueuedStage = 0;
    /**
     * When the current status text was shown. It is set to 0 when a message enters an empty queue,
     * so that message is not held back by MESSAGE_MIN_VISIBLE_MS.
     */
    private long messageVisibleSinceMs = System.currentTimeMillis();

    private static final int ANIMATION_FRAME_MS = 16;
    private static final int MESSAGE_MIN_VISIBLE_MS = 900;

    public static SplashScreen getInstance() {
        return singletonInstance;
    }

    /**
     * initComponents must run first, because customInitComponents re-lays out the labels it
     * creates.
     */
    private SplashScreen() {
        initComponents();
        customInitComponents();
    }

    private void customInitComponents() {
        mainLabel.setIcon(new javax.swing.ImageIcon(QResources.resourceAsBytesUnchecked("qsignsplash.png")));

        setBackground(new Color(26, 26, 26, 0));

        copyrightLabel.setText(COPYRIGHT);
        copyrightLabel.setFont(copyrightLabel.getFont().deriveFont(11f));

        infoLabel.setText(INFO_OPENING);

        // Replacing the layout drops the constraints set in initComponents. The adds below re-add
        // each label, and Container.add first removes a component from its current parent, so
        // these constraints are the ones that stay. Every component shares cell 0,0 and is placed
        // by its anchor and insets.
        setLayout(new java.awt.GridBagLayout());

        infoLabel.setPreferredSize(new java.awt.Dimension(250, 100));
        GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 32, 0, 0);
        add(infoLabel, gridBagConstraints2);
        GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints5.insets = new java.awt.Insets(0, 32, -30, 0);
        add(copyrightLabel, gridBagConstraints5);

        progressBar = new ModernProgressBar();
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setValue(0);

        progressBar.setPreferredSize(new java.awt.Dimension(250, 15));

        displayedProgress = progressBar.getValue();
        messageVisibleSinceMs = System.currentTimeMillis();

        GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.weighty = 1.0;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 32, 140, 0);
        add(progressBar, gridBagConstraints3);

        GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.weightx = 1.0;
        gridBagConstraints4.weighty = 1.0;
        // Added last, so it gets the highest index. Swing paints higher-index children first, so
        // the image lies beneath the labels and bar that share its cell.
        add(mainLabel, gridBagConstraints4);
    }

    private volatile Window mainWindow = null;

    /**
     * True from a closeSplash or closeSplashAndWait call until its deferred close has run; status
     * text is not rotated meanwhile.
     */
    private volatile boolean closePending = false;

    /**
     * Does nothing if a window is already open. Off the EDT it blocks in invokeAndWait, so
     * mainWindow is set when the call returns, and paintImmediately draws the panel without
     * waiting for a queued repaint. Interruption or failure is logged, not thrown.
     */
    public void showSplash() {
        log.entry();
        if (mainWindow == null) {
            PanelToWindowAdapter window = PanelToWindowAdapter.defaults().setComponent(getInstance()).setPosition(PanelToWindowAdapter.POSITION.CENTER_TO_PARENT).setDimension(new Dimension(640, 360)).setWindowType(PanelToWindowAdapter.WINDOW_TYPE.SPLASH).setResizable(false).build();
            try {
                if (SwingUtilities.isEventDispatchThread()) {
                    window.show();
                    mainWindow = window.getWindow();
                    paintImmediately(0, 0, getWidth(), getHeight());
                } else {
                    SwingUtilities.invokeAndWait(() -> {
                        window.show();
                        mainWindow = window.getWindow();
                        paintImmediately(0, 0, getWidth(), getHeight());
                    });
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                log.warn("showSplash() interrupted", e);
            } catch (InvocationTargetException e) {
                log.warn("showSplash() failed", e);
            }
        }
        log.exit();
    }

    public void closeSplash() {
        log.entry();
        // Taking and clearing the field first makes a second call a no-op and lets isVisible
        // report false before the deferred close runs.
        final Window mainWindow = this.mainWindow;
        this.mainWindow = null;
        if (mainWindow != null) {
            // Set before the close is queued, so timer ticks that run in between leave the status
            // text alone.
            closePending = true;
            Runnable close = () -> {
                closePending = false;
                if (animateTimer != null) {
                    animateTimer.stop();
                    animateTimer = null;
                }
                pendingTargetValue = 0;
                displayedProgress = 0;
                messageQueue.clear();
                highestQueuedStage = 0;
                messageVisibleSinceMs = System.currentTimeMillis();
                UiUtils.closeWindow(mainWindow);
            };

            // Off the EDT the close is only queued, so this method returns before the window is
            // gone; closeSplashAndWait blocks instead.
            if (SwingUtilities.isEventDispatchThread()) {
                close.run();
            } else {
                SwingUtilities.invokeLater(close);
            }
        }
        log.exit();
    }

    /**
     * Performs the same close and reset as closeSplash, but the caller blocks until the window is
     * closed. Interruption or failure is logged rather than thrown.
     */
    public void closeSplashAndWait() {
        log.entry();
        final Window mainWindow = this.mainWindow;
        this.mainWindow = null;
        if (mainWindow != null) {
            closePending = true;
            Runnable close = () -> {
                closePending = false;
                if (animateTimer != null) {
                    animateTimer.stop();
                    animateTimer = null;
                }
                pendingTargetValue = 0;
                displayedProgress = 0;
                messageQueue.clear();
                highestQueuedStage = 0;
                messageVisibleSinceMs = System.currentTimeMillis();
                UiUtils.closeWindow(mainWindow);
            };

            try {
                if (SwingUtilities.isEventDispatchThread()) {
                    close.run();
                } else {
                    SwingUtilities.invokeAndWait(close);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                log.warn("closeSplashAndWait() interrupted", e);
            } catch (InvocationTargetException e) {
                log.warn("closeSplashAndWait() failed", e);
            }
        }
        log.exit();
    }

    /**
     * Posted to the EDT when called from elsewhere, and ignored while the bar is indeterminate.
     * The target is clamped to the bar's 0 to 100 range, so 150 becomes 100. pendingTargetValue
     * keeps the larger value, so after a target of 70, a later call with 50 does not move the bar
     * back.
     */
    public void animateProgressTo(final int target) {
        Runnable update = () -> {
            if (progressBar.isIndeterminate()) {
                return;
            }

            int clamped = Math.max(progressBar.getMinimum(), Math.min(progressBar.getMaximum(), target));
            pendingTargetValue = Math.max(pendingTargetValue, clamped);
            enqueueMilestones(clamped);
            ensureAnimatorRunning();
        };

        if (SwingUtilities.isEventDispatchThread()) {
            update.run();
        } else {
            SwingUtilities.invokeLater(update);
        }
    }

    /**
     * Blocks until the EDT has stopped the timer, left indeterminate mode, set the bar to its
     * maximum and shown the final text. Queued messages are discarded so none replaces that text.
     * This is the only place that turns indeterminate mode off.
     */
    public void finishProgressImmediately() {
        Runnable finish = () -> {
            if (animateTimer != null) {
                animateTimer.stop();
                animateTimer = null;
            }
            progressBar.setIndeterminate(false);
            pendingTargetValue = progressBar.getMaximum();
            displayedProgress = progressBar.getMaximum();
            progressBar.setValue(progressBar.getMaximum());
            messageQueue.clear();
            infoLabel.setText(INFO_FINAL);
            paintImmediately(0, 0, getWidth(), getHeight());
        };

        try {
            if (SwingUtilities.isEventDispatchThread()) {
                finish.run();
            } else {
                SwingUtilities.invokeAndWait(finish);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.warn("finishProgressImmediately() interrupted", e);
        } catch (InvocationTargetException e) {
            log.warn("finishProgressImmediately() failed", e);
        }
    }

    /**
     * Blocks until the bar is indeterminate and the first-run text is shown, with the queue and
     * stage counter cleared. Afterwards animateProgressTo, swithToAction and swithToDefaultScreen
     * do nothing, so the text stays until finishProgressImmediately.
     */
    public void startFirstRunLongOperation() {
        Runnable start = () -> {
            if (animateTimer != null) {
                animateTimer.stop();
                animateTimer = null;
            }
            messageQueue.clear();
            highestQueuedStage = 0;
            messageVisibleSinceMs = System.currentTimeMillis();
            infoLabel.setText(INFO_FIRST_RUN);
            progressBar.setIndeterminate(true);
            paintImmediately(0, 0, getWidth(), getHeight());
        };

        try {
            if (SwingUtilities.isEventDispatchThread()) {
                start.run();
            } else {
                SwingUtilities.invokeAndWait(start);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.warn("startFirstRunLongOperation() interrupted", e);
        } catch (InvocationTargetException e) {
            log.warn("startFirstRunLongOperation() failed", e);
        }
    }

    /**
     * A running timer is reused. The timer stops itself once the bar has reached the target and
     * the queue is empty, but animateTimer stays non-null, so the isRunning check creates a fresh
     * timer on the next request.
     */
    private void ensureAnimatorRunning() {
        if (animateTimer != null && animateTimer.isRunning()) {
            return;
        }

        animateTimer = new javax.swing.Timer(ANIMATION_FRAME_MS, event -> {
            advanceProgressSmoothly();
            rotateMessageIfDue();

            if (progressBar.getValue() >= pendingTargetValue && messageQueue.isEmpty()) {
                ((javax.swing.Timer) event.getSource()).stop();
            }
        });
        animateTimer.start();
    }

    /**
     * Moves displayedProgress by 12% of the remaining distance per tick, bounded to 0.10..0.95 and
     * never past the target. With 50 left the step is capped at 0.95, and with 2 left it is 0.24.
     * With 0.5 left it is raised to 0.10, so the target is still reached. The bar only moves
     * forward, to the floor of the fractional value.
     */
    private void advanceProgressSmoothly() {
        int currentValue = progressBar.getValue();
        if (currentValue >= pendingTargetValue) {
            return;
        }

        double remaining = pendingTargetValue - displayedProgress;

        double step = Math.max(0.10d, Math.min(0.95d, remaining * 0.12d));
        displayedProgress = Math.min((double) pendingTargetValue, displayedProgress + step);

        int stepValue = (int) Math.floor(displayedProgress);
        if (stepValue > currentValue) {
            progressBar.setValue(stepValue);
        }
    }

    /**
     * Each threshold the target has reached (20, 50, 80, 90) queues its stage if not yet queued,
     * checked in ascending order. A jump from 0 to 95 therefore queues all four texts in stage
     * order.
     */
    private void enqueueMilestones(int target) {
        if (target >= 20 && highestQueuedStage < 1) {
            enqueueMilestone(1, INFO_UI_PREP);
        }
        if (target >= 50 && highestQueuedStage < 2) {
            enqueueMilestone(2, INFO_SETTINGS);
        }
        if (target >= 80 && highestQueuedStage < 3) {
            enqueueMilestone(3, INFO_TL);
        }
        if (target >= 90 && highestQueuedStage < 4) {
            enqueueMilestone(4, INFO_FINAL);
        }
    }

    /**
     * Stages at or below the highest already queued are dropped, so a lower stage arriving after a
     * higher one is never shown.
     */
    private void enqueueMilestone(int stage, String text) {
        if (highestQueuedStage >= stage) {
            return;
        }
        messageQueue.add(text);
        highestQueuedStage = stage;

        if (messageQueue.size() == 1) {
            messageVisibleSinceMs = 0;
        }
    }

    /**
     * Releases only the head of the queue and never skips it. It waits while a close is pending,
     * until the current text has been up MESSAGE_MIN_VISIBLE_MS, and until the bar has reached
     * that message's threshold.
     */
    private void rotateMessageIfDue() {
        if (messageQueue.isEmpty() || closePending) {
            return;
        }

        long now = System.currentTimeMillis();
        if (now - messageVisibleSinceMs < MESSAGE_MIN_VISIBLE_MS) {
            return;
        }

        String next = messageQueue.peekFirst();
        if (next == null) {
            return;
        }

        int requiredProgress = requiredProgressForMessage(next);
        if (progressBar.getValue() < requiredProgress) {
            return;
        }

        messageQueue.pollFirst();
        swithToAction(next);
        messageVisibleSinceMs = now;
    }

    private int requiredProgressForMessage(String message) {
        if (INFO_UI_PREP.equals(message)) {
            return 20;
        }
        if (INFO_SETTINGS.equals(message)) {
            return 50;
        }
        if (INFO_TL.equals(message)) {
            return 80;
        }
        if (INFO_FINAL.equals(message)) {
            return 90;
        }
        return 0;
    }

    /**
     * reportPhase maps these phases to progress targets 20, 50, 70, 90, 99 and 100, in declaration
     * order.
     */
    public enum StartupPhase {
        BOOT_START,
        CORE_READY,
        INIT_READY,
        SERVICES_READY,
        FINALIZING,
        DONE
    }

    /**
     * Callable from any thread; off the EDT it re-posts itself and returns. The first four phases
     * queue their stage text directly as well as raising the target. So INIT_READY queues the 80%
     * text while aiming at 70, and that text waits until a later phase lifts the bar to 80 or
     * more.
     */
    public static void reportPhase(StartupPhase phase) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> reportPhase(phase));
            return;
        }
        SplashScreen splash = getInstance();
        switch (phase) {
            case BOOT_START:
                splash.enqueueMilestone(1, INFO_UI_PREP);
                splash.animateProgressTo(20);
                break;
            case CORE_READY:
                splash.enqueueMilestone(2, INFO_SETTINGS);
                splash.animateProgressTo(50);
                break;
            case INIT_READY:
                splash.enqueueMilestone(3, INFO_TL);
                splash.animateProgressTo(70);
                break;
            case SERVICES_READY:
                splash.enqueueMilestone(4, INFO_FINAL);
                splash.animateProgressTo(90);
                break;
            case FINALIZING:
                splash.animateProgressTo(99);
                break;
            default:
                splash.animateProgressTo(100);
                break;
        }
    }

    /**
     * Uses mainWindow directly, so it applies only while the splash is shown.
     */
    @Override
    public void hide() {
        mainWindow.setVisible(false);
    }

    public void unhide() {
        mainWindow.setVisible(true);
    }

    /**
     * Reports the window's visibility rather than the panel's own flag. It is false as soon as a
     * close starts, since the field is cleared first.
     */
    @Override
    public boolean isVisible() {
        return mainWindow != null && mainWindow.isVisible();
    }

    /**
     * Opens the splash first if no window is open. The call is ignored while the bar is
     * indeterminate; otherwise the text is set later on the EDT.
     */
    public void swithToAction(String message) {
        if (mainWindow == null) {
            getInstance().showSplash();
        }
        if (progressBar.isIndeterminate()) {
            return;
        }
        SwingUtilities.invokeLater(() -> {
            infoLabel.setText(message);
        });
    }

    public void swithToDefaultScreen() {
        if (progressBar.isIndeterminate()) {
            return;
        }
        infoLabel.setText(INFO_OPENING);
    }

    /**
     * Shows the message while info runs, then restores the opening text in finally. An exception
     * from info therefore still resets the label before it propagates.
     */
    public static void actionWithSplashInfo(Runnable info, String message) {
        try {
            getInstance().swithToAction(message);
            info.run();
        }
        catch (Exception ex){
            throw ex;
        }
        finally {
            getInstance().swithToDefaultScreen();
        }
    }

    /**
     * Builds the three labels and their initial look. customInitComponents then replaces the
     * layout, the info text and the constraints set here.
     */
    private void initComponents() {
        mainLabel = new JLabel();
        infoLabel = new JLabel();
        copyrightLabel = new JLabel();

        setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(mainLabel, gridBagConstraints1);

        infoLabel.setBackground(new Color(26, 26, 26));
        infoLabel.setFont(new Font("Arial", 0, 13)); // NOI18N
        infoLabel.setForeground(new Color(255, 255, 255));
        infoLabel.setText("<html>Dokončujem aktualizáciu aplikácie,<br>preto jej spustenie môže trvať dlhšie.<br>Prosím čakajte...</html>");
        infoLabel.setMaximumSize(new Dimension(51, 96));
        infoLabel.setMinimumSize(new Dimension(51, 96));
        infoLabel.setPreferredSize(new Dimension(256, 96));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.insets = new Insets(0, 24, 0, 0);
        add(infoLabel, gridBagConstraints2);

        copyrightLabel.setBackground(new Color(26, 26, 26));
        copyrightLabel.setFont(new Font("Arial", 0, 12)); // NOI18N
        copyrightLabel.setForeground(new Color(255, 255, 255));
        copyrightLabel.setMaximumSize(new Dimension(51, 96));
        copyrightLabel.setMinimumSize(new Dimension(51, 96));
        copyrightLabel.setPreferredSize(new Dimension(306, 96));
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints5.insets = new Insets(40, 0, 0, 0);
        add(copyrightLabel, gridBagConstraints5);
    }

    private JLabel infoLabel;
    private JLabel copyrightLabel;
    private JLabel mainLabel;

}
