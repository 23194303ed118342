/*
 * Opens the application's main window in sign-or-verify or batch-sign mode and ties its lifetime
 * to the rest of the app. Each public show method switches the panel view, registers the
 * controller with the shared instances manager, builds and shows a centred window sized from a
 * fixed base width, and schedules TSL warm-up once the UI is up. Closing the window disposes it,
 * unregisters the controller, reports any held document as not signed and runs an optional
 * callback. On macOS a reopen listener opens a new window when none is displayable.
 */
package com.brisarex.dortara.app;

import app.bundles.StringBundles;
import com.brisarex.common.PerfMetrics;
import com.brisarex.common.QConstants;
import com.brisarex.components.PanelToWindowAdapter;
import com.brisarex.components.mvcpattern.MvcBinder;
import com.brisarex.components.mvcpattern.MvcBinding;
import com.brisarex.dortara.app.implementations.models.DocumentHolderModel;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.implementations.views.MainWindowPanel;
import com.brisarex.dortara.app.interfaces.models.DocumentHolder;
import com.brisarex.dortara.app.resident.ResidentSignRequestRegistry;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.app.utils.StartupTimer;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.instancemanager.SubProcessInstance;
import com.brisarex.dortara.qsigncommons.osutils.OsUtil;
import app.controllers.MainWindowActions;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.desktop.AppReopenedListener;
import java.util.Arrays;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("unchecked")
public class MainWindowController extends MvcBinding<DocumentHolder, MainWindowPanel, MainWindowActions> {

    private static final Logger LOG = LogManager.getLogger(MainWindowController.class);

    public MainWindowController() {
        super(new DocumentHolderModel(), new MainWindowPanel(), new MainWindowActions());
    }

    /**
     * onFinish sa spustí pri zatvorení okna, ak nie je null.
     */
    private void showWindow(Runnable onFinish) {
        // The splash is closed in finally so it goes away even if sizing or building the window
        // throws.
        try {
            Dimension winSize = computeWindowSize();
            boolean isSmallScreen = isSmallScreen();

            // Nastaviť divider skôr než sa okno zobrazí
            getView().updateDividerLocation(winSize.width);

            // Small screens get a resizable window; on larger screens the size is fixed.
            PanelToWindowAdapter window = createAdapter(winSize, isSmallScreen);
            bindCloseAction(window, onFinish);

            window.show();
            getView().setVisible(true);

            // Recorded only after both the window and the panel are visible, so the metric marks
            // the point at which the UI is shown.
            PerfMetrics.logMetric(LOG, "startup.ui_gap.mark_window_visible", 0L);
            StartupTimer.markMainWindowVisible();

            if (OsUtil.isMac()) {
                registerReopenListener();
            }
        } finally {
            SplashScreen.getInstance().closeSplash();
        }
    }

    private Dimension computeWindowSize() {
        // Use the same fixed base width for both small and large screens.
        int logicalWidth = Toolkit.getDefaultToolkit().getScreenSize().width < 1600 ? 1096 : 1096;
        // goldenSizeCompact derives the full window Dimension from this base width.
        return UiUtils.GoldenRatio.goldenSizeCompact(logicalWidth);
    }

    private boolean isSmallScreen() {
        // Screens narrower than 1600 pixels count as small; a 1366-pixel-wide display, for
        // example, yields true.
        return Toolkit.getDefaultToolkit().getScreenSize().width < 1600;
    }

    private PanelToWindowAdapter createAdapter(Dimension winSize, boolean isSmallScreen) {
        return PanelToWindowAdapter.defaults()
            .setComponent(getView())
            .setDimension(winSize)
            .setResizable(isSmallScreen)
            .setTitle(StringBundles.windowsTitlesBundle.mainWindowTitle())
            .setPosition(PanelToWindowAdapter.POSITION.CENTER_TO_PARENT)
            .setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE)
            .setMenuBar(getView().getMainMenuBar())
            .build();
    }

    /**
     * Zachytí zatvorenie okna a spustí cleanup.
     */
    private void bindCloseAction(PanelToWindowAdapter window, Runnable onFinish) {
        // On close, the window ancestor is disposed explicitly and this controller is removed from
        // the instances manager, which undoes the addObject done by the show methods.
        window.addCloseListener(e -> {
            Window mainWin = SwingUtilities.getWindowAncestor(getView());
            if (mainWin != null) {
                mainWin.dispose();
            }
            AppContext.instancesManager.removeObject(this);

            if (getController().getDocument().isPresent()) {
                DortaRaOptions document = getController().getDocument().get();
                // Only a document with both wait and sign set finishes a registered subprocess;
                // any document that is present is then completed in the resident registry with the
                // not-signed code.
                if (document.isWait() && document.isSign()) {
                    if (SubProcessInstance.getInstance().isRegistered()) {
                        SubProcessInstance.getInstance().finishHim(QConstants.ExitCode.SIGN_NOTSIGNED.value);
                    }
                }
                ResidentSignRequestRegistry.complete(document, QConstants.ExitCode.SIGN_NOTSIGNED, null);
            }

            // The callback runs last, after all of the cleanup above.
            if (onFinish != null) {
                onFinish.run();
            }
        });
    }

    private void registerReopenListener() {
        // AppReopened events come from the macOS desktop; on the event thread a new sign-or-verify
        // window opens only when no window is still displayable.
        if (!Desktop.isDesktopSupported()) return;
        Desktop.getDesktop().addAppEventListener((AppReopenedListener) evt -> SwingUtilities.invokeLater(() -> {
            boolean visible = Arrays.stream(Window.getWindows()).anyMatch(Component::isDisplayable);
            if (!visible) {
                new MainWindowController().showSignOrVerify();
            }
        }));
    }

    private void showMainWindow() {
        showWindow(null);
    }

    /**
     * The view is switched before the window is built, and the warm-up is scheduled only after
     * showMainWindow returns.
     */
    public MainWindowController showSignOrVerify() {
        getView().switchView(MainWindowPanel.MainWindowType.SignOrVerifyWindow);
        AppContext.instancesManager.addObject(this);
        showMainWindow();
        Startup.scheduleTslWarmupAfterUi();
        return this;
    }

    /**
     * Zobrazí okno a pri jeho zatvorení spustí onFinish.
     */
    public MainWindowController showSignOrVerifyThen(Runnable onFinish) {
        // Same steps as showSignOrVerify, but onFinish is passed on so it runs when this window
        // closes.
        getView().switchView(MainWindowPanel.MainWindowType.SignOrVerifyWindow);
        AppContext.instancesManager.addObject(this);
        showWindow(onFinish);
        Startup.scheduleTslWarmupAfterUi();
        return this;
    }

    public MainWindowController showBatchSign() {
        getView().switchView(MainWindowPanel.MainWindowType.BatchSignWindow);
        AppContext.instancesManager.addObject(this);
        showMainWindow();
        Startup.scheduleTslWarmupAfterUi();
        return this;
    }

    /**
     * Opening in a parent always shows the sign-or-verify view.
     */
    @Override
    public MvcBinder showInParent() {
        return showSignOrVerify();
    }

}
