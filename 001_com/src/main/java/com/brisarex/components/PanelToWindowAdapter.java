/*
 * Wraps a component in a frame, dialog or undecorated splash dialog and shows it. The constructor
 * only stores the options, filling a default for each null one; createWindow, run from show or
 * showAndWait, packs the window, sizes it from the given dimension or a golden-ratio fit,
 * positions it, sets the close behaviour and ESC binding, and attaches listeners. A close
 * operation set with setDefaultCloseOperation2 counts only if set before showing. With
 * waitForClose the calling thread blocks on the static closeSemaphore until a closing or closed
 * event releases it.
 */
package com.brisarex.components;

import com.brisarex.common.PerfMetrics;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.app.utils.UiUtils.BusyTracker;
import com.brisarex.dortara.app.utils.UiUtils.GoldenRatio;
import com.google.common.base.Optional;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wraps a component in a frame or dialog and shows it.
 */
public class PanelToWindowAdapter {

    private static final Logger log = LogManager.getLogger(PanelToWindowAdapter.class);

    private final Component component;
    private final String title;
    private final POSITION position;
    private final Optional<Dimension> dimension;
    /**
     * These Boolean options are never null after construction, since the constructor replaces null
     * with a default.
     */
    private final Boolean maximized;
    private final WINDOW_TYPE windowType;
    private final Boolean resizable;
    private final Boolean alwaysOnTop;
    private final Boolean modal;
    private final Boolean showOnEventThread;
    private final Window owner;
    private final JMenuBar menuBar;
    /**
     * Not final so setDefaultCloseOperation2 can change it; createWindow reads it once.
     */
    private Integer defaultCloseOperation;

    public static enum POSITION {

        CENTER_TO_SCREEN, CENTER_TO_PARENT, CENTER_TO_CURSOR
    }

    public static enum WINDOW_TYPE {

        FRAME, DIALOG, SPLASH
    }

    /**
     * Absent until the first addCloseListener call, then holds the whole chain of listeners.
     */
    private Optional<Consumer> closeListeners = Optional.absent();
    /**
     * Null until createWindow runs, so getWindow returns null and dispose fails before a show
     * call.
     */
    private Window window;
    /**
     * Static, so shared by all instances; each waiting showAndWait replaces it, and the wait
     * listener releases whatever it holds at closing time.
     */
    protected static Optional<Semaphore> closeSemaphore = Optional.absent();

    public PanelToWindowAdapter(Component component, String title, POSITION position, Dimension dimension, Boolean maximized, WINDOW_TYPE windowType, Boolean resizable, Boolean alwaysOnTop, Boolean modal, Boolean showOnEventThread, Window owner, JMenuBar menuBar, Integer defaultCloseOperation) {
        this.component = component;
        // A null title falls back to the component's class name, e.g. "javax.swing.JPanel" for a
        // plain panel; the component must be non-null because its class is read even when a title
        // is given.
        this.title = Optional.fromNullable(title).or(component.getClass().getName());
        this.position = Optional.fromNullable(position).or(POSITION.CENTER_TO_PARENT);
        this.dimension = Optional.fromNullable(dimension);
        this.maximized = Optional.fromNullable(maximized).or(false);
        this.windowType = Optional.fromNullable(windowType).or(WINDOW_TYPE.FRAME);
        this.resizable = resolveResizable(resizable, this.windowType);
        this.alwaysOnTop = Optional.fromNullable(alwaysOnTop).or(false);
        // Modal defaults to true, but only DIALOG uses it; SPLASH is always modeless and FRAME
        // ignores it.
        this.modal = Optional.fromNullable(modal).or(true);
        this.showOnEventThread = Optional.fromNullable(showOnEventThread).or(false);
        this.owner = owner;
        this.menuBar = menuBar;
        this.defaultCloseOperation = Optional.fromNullable(defaultCloseOperation).or(JFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * Returns a builder; ObjectDetailsPanel chains component, dimension, title, build and show on
     * it.
     */
    public static DssConversionUtils.PanelBuilder defaults() {
        return DssConversionUtils.builder();
    }

    /**
     * An explicit value wins; otherwise only FRAME defaults to resizable, while DIALOG and SPLASH
     * do not.
     */
    private static Boolean resolveResizable(Boolean resizable, WINDOW_TYPE windowType) {
        if (resizable != null) {
            return resizable;
        } else if (windowType.equals(WINDOW_TYPE.FRAME)) {
            return true;
        } else if (windowType.equals(WINDOW_TYPE.DIALOG)) {
            return false;
        } else {
            return false;
        }
    }

    public Window getWindow() {
        return window;
    }

    public Window getOwner() {
        return owner;
    }

    /**
     * Chains listeners in call order with andThen, starting from a no-op on the first call; every
     * listener receives null when the window closes.
     */
    public PanelToWindowAdapter addCloseListener(Consumer listener) {
        Consumer nothing = anything -> {
        };
        closeListeners = Optional.of(closeListeners.or(nothing).andThen(listener));
        return this;
    }

    /**
     * Must be called before showing, since createWindow reads the value once when it sets the
     * close operation.
     */
    public PanelToWindowAdapter setDefaultCloseOperation2(int defaultCloseOperation2) {
        this.defaultCloseOperation = defaultCloseOperation2;
        return this;
    }

    /**
     * Builds and configures the window without showing it; pack must precede the size fit, which
     * reads the packed size.
     */
    private void createWindow(boolean waitForClose) {
        switch (windowType) {
            case FRAME:
                window = new JFrame(title);
                // Lets the frame stay usable while an application-modal dialog is open.
                window.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
                ((JFrame) window).setResizable(resizable);
                ((JFrame) window).setJMenuBar(menuBar);
                break;
            case DIALOG:
                window = createDialog(owner, title, modal);
                ((JDialog) window).setResizable(resizable);
                break;
            case SPLASH:
                // Splash windows ignore the title and modality options.
                window = createDialog(owner, "", false);
                JDialog jDialog = (JDialog) window;
                // Must come before pack below, since Swing refuses to undecorate a window that is
                // already displayable.
                jDialog.setUndecorated(true);
                jDialog.setBackground(new Color(0, 0, 0, 0)); // transparent
        }
        window.setAlwaysOnTop(alwaysOnTop);
        window.setLayout(new BorderLayout());
        window.add(component, BorderLayout.CENTER);
        // Packing sets the preferred size, which computeFittingSize reads.
        window.pack();

        // Fit the new window size, if not fitted yet automatically (e.g. by layout manager)
        Optional<Dimension> dimensionToSet = dimension.or(computeFittingSize());

        // The given dimension wins; computeFittingSize is still evaluated as a method argument,
        // but its result is then ignored.
        if (dimensionToSet.isPresent()) {
            window.setSize(dimensionToSet.get());
        }

        // Maximize the window
        if (maximized && window instanceof JFrame) {
            JFrame jFrame = (JFrame) window;
            // Adds both maximize bits to the current state instead of replacing it, so other state
            // bits are kept; dialogs ignore the flag.
            jFrame.setExtendedState(jFrame.getExtendedState() | JFrame.MAXIMIZED_VERT | JFrame.MAXIMIZED_HORIZ);
        }

        // Position the component
        switch (position) {
            case CENTER_TO_SCREEN:
                centerOnScreen(window);
                break;
            case CENTER_TO_PARENT:
                centerOnParent(window, owner);
                break;
            case CENTER_TO_CURSOR:
                centerOnCursor(window);
                break;
        }
        UiUtils.setAppIcon(window);

        // Splash windows cannot be closed by the window system or ESC; dialogs and frames get the
        // configured close operation plus an ESC binding.
        if (windowType == WINDOW_TYPE.SPLASH) {
            ((JDialog) window).setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        } else if (window instanceof JDialog) {
            ((JDialog) window).setDefaultCloseOperation(defaultCloseOperation);
            ESC.installEscapeClose((JDialog) window);
        } else if (window instanceof JFrame) {
            ((JFrame) window).setDefaultCloseOperation(defaultCloseOperation);
            ESC.installEscapeClose((JFrame) window);
        }

        if (closeListeners.isPresent()) {
            // Registered only if a listener was added before showing; because the callback reads
            // closeListeners at closing time, listeners added afterwards still join the chain.
            this.window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    closeListeners.get().accept(null);
                }
            });
        }

        if (waitForClose) {
            // Releases the permit that showAndWait blocks on.
            this.window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    if (closeSemaphore.isPresent())
                        closeSemaphore.get().release();
                }

                // dispose() sends no closing event, only this one
                @Override
                public void windowClosed(WindowEvent e) {
                    windowClosing(e);
                }
            });
        }

        UiUtils.utilizeUi((Container) window);
    }

    /**
     * Uses the golden-ratio size for resizable windows; for fixed-size ones only when the packed
     * size reaches at least 0.7 of it on both axes, else absent so the packed size stays. For
     * example, packed 350 by 300 against a golden 500 by 300 gives min(1.0, 0.7) = 0.7, so the
     * golden size is used, while 300 by 300 gives 0.6 and keeps the packed size.
     */
    private Optional<Dimension> computeFittingSize() {
        Dimension fittedDimension = null;
        Dimension dimensionGolden = GoldenRatio.fitGoldenDimension(window.getSize());

        if (resizable) {
            fittedDimension = dimensionGolden;
        } else {
            float fitness = Math.min(((float) window.getSize().height / dimensionGolden.height), ((float) window.getSize().width / dimensionGolden.width));
            if (fitness >= 0.7) {
                fittedDimension = dimensionGolden;
            }
        }
        return Optional.fromNullable(fittedDimension);
    }

    /**
     * Shows the window without blocking the caller.
     */
    public PanelToWindowAdapter show() {
        return showAndWait(false);
    }

    public PanelToWindowAdapter showAndWait(boolean waitForClose) {
        log.entry(title, waitForClose);

        long startNs = System.nanoTime();
        try {
            createWindow(waitForClose);
        } finally {
            // Runs in finally, so the build time is logged and the owner's busy state ends even if
            // window creation throws.
            long elapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
            PerfMetrics.logMetric(log, "startup.ui_gap.window_init", elapsedMs, "title", title);
            BusyTracker.endBusy(owner);
        }
        Optional<Semaphore> waitSemaphore;
        if (waitForClose) {
            // A fresh semaphore with one permit, taken at once, leaves zero permits, so the second
            // acquire below blocks until a close listener releases one.
            closeSemaphore = Optional.of(new Semaphore(1));
            closeSemaphore.get().acquireUninterruptibly();
            waitSemaphore = closeSemaphore;
        } else {
            waitSemaphore = Optional.absent();
        }

        if (showOnEventThread) {
            // invokeLater returns at once, so the caller continues, or starts waiting, before the
            // window is visible.
            SwingUtilities.invokeLater(() -> window.setVisible(true));
        } else {
            long showStartNs = System.nanoTime();
            // For a modal dialog setVisible itself blocks until the dialog is hidden, so the
            // logged time then covers the whole time it was open.
            window.setVisible(true);
            long showElapsedMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - showStartNs);
            PerfMetrics.logMetric(log, "startup.ui_gap.set_visible", showElapsedMs, "title", title);
        }

        // Blocks until the closing listener releases the permit
        if (waitSemaphore.isPresent()) {
            // Returns only after a closing or closed event has released the permit.
            waitSemaphore.get().acquireUninterruptibly();
        }

        // log.exit logs and returns this, so calls can be chained.
        return log.exit(this);
    }

    /**
     * dispose fires windowClosed, which also releases a waiting showAndWait.
     */
    public void dispose() {
        window.setVisible(false);
        window.dispose();
    }

    public static void centerOnScreen(Window window) {
        // A null reference component centers the window on the screen.
        window.setLocationRelativeTo(null);
    }

    private static void centerOnParent(Window window, Window owner) {
        // With a null owner this behaves like centerOnScreen.
        window.setLocationRelativeTo(owner);
    }

    /**
     * Places the window so the cursor sits a third of the way into it, then clamps it onto the
     * screen. With a 1920 by 1080 screen, a 600 by 300 window and the cursor at (1800, 100): x =
     * 1800 - 200 = 1600, clamped to 1920 - 600 = 1320, and y = 100 - 100 = 0, so it lands at
     * (1320, 0); a cursor at (50, 50) gives negative values, raised to (0, 0).
     */
    private static void centerOnCursor(Window window) {
        int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
        int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
        int dialogWidth = window.getSize().width;
        int dialogHeight = window.getSize().height;

        int x = MouseInfo.getPointerInfo().getLocation().x - dialogWidth / 3;
        int y = MouseInfo.getPointerInfo().getLocation().y - dialogHeight / 3;

        window.setLocation(Math.max((Math.min(x, screenWidth - dialogWidth)), 0), Math.max((Math.min(y, screenHeight - dialogHeight)), 0));
    }

    /**
     * With a frame or dialog parent, a modal request becomes DOCUMENT_MODAL, blocking only windows
     * that share its top-level owner; any other parent, including null, yields an ownerless
     * dialog, where setModal(true) applies the default application-wide modality.
     */
    public static JDialog createDialog(Window parent, String title, boolean modal) {
        JDialog dialog;
        if (parent instanceof JFrame) {
            dialog = new JDialog((JFrame) parent, title, modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
        } else if (parent instanceof JDialog) {
            dialog = new JDialog((JDialog) parent, title, modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS);
        } else {
            dialog = new JDialog();
            dialog.setTitle(title);
            dialog.setModal(modal);
        }
        return dialog;
    }

    /**
     * Binds the ESC key to closing a window.
     */
    public static class ESC {

        /**
         * ESC with no modifier keys.
         */
        private static final KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

        /**
         * Returns a default close action for a window
         *
         * @param window the window to create the close event for
         * @return {@link AbstractAction}
         */
        private static AbstractAction createCloseAction(final Window window) {

            return new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent event) {
                    // Dispatching WINDOW_CLOSING instead of disposing directly makes ESC go
                    // through the configured close operation and closing listeners, just as
                    // closing from the title bar would.
                    window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
                }
            };

        }

        private static void bindEscapeToClose(Window window, JRootPane rootPane) {
            // Any string unique within the action map works as the key; it only links the input
            // map entry to the action.
            String dispatchWindowClosingActionMapKey = "com.spodding.tackline.dispatch:WINDOW_CLOSING";

            // WHEN_IN_FOCUSED_WINDOW fires the binding whichever component inside the window has
            // focus.
            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, dispatchWindowClosingActionMapKey);
            rootPane.getActionMap().put(dispatchWindowClosingActionMapKey, createCloseAction(window));
        }

        public static void installEscapeClose(JDialog dialog) {
            bindEscapeToClose(dialog, dialog.getRootPane());
        }

        public static void installEscapeClose(JFrame frame) {
            bindEscapeToClose(frame, frame.getRootPane());
        }
    }
}
