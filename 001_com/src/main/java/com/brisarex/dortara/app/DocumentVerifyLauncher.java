/*
 * Opens documents in main windows for verification, batch signing or, for launcher input, a portal
 * session. showDocumentForVerify and handleInputData always create a new window. openVerifyRequest
 * first looks for an idle existing window and reuses it. In each case the document check runs
 * through BackgroundTaskRunner, and the document is locked afterwards unless it was explicitly
 * unlocked. The shared pendingPanels set marks reused or new panels whose first check is still
 * running, so a second request cannot take over the same panel halfway through.
 */
package com.brisarex.dortara.app;

import app.controllers.DocumentVerifyController;
import app.conversion.DocumentFactory;
import app.documents.Document2;
import app.launcher.control.LauncherControl;

import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.implementations.views.MainWindowPanel;
import com.brisarex.dortara.app.implementations.views.mainpanels.DocumentVerifyPanel;
import com.brisarex.dortara.app.resident.ResidentSignRequestRegistry;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.app.utils.BackgroundTaskRunner;
import com.brisarex.dortara.instancemanager.SubProcessInstance;
import com.google.common.base.Functions;

import java.awt.Window;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Helpers for opening documents in the main window for verification or signing.
 */
public class DocumentVerifyLauncher {
    /**
     * Panels acquired for a verify request whose background document check has not finished yet.
     * Such panels are never reused for another request.
     */
    private static final Set<MainWindowController> pendingPanels =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Always opens a new window and never consults or marks pendingPanels. When unlockDocument is
     * false, the controller and the view are both locked after the check.
     */
    public static void showDocumentForVerify(Document2 document2, boolean unlockDocument) {
        MainWindowController mainWindowController = new MainWindowController().showSignOrVerify();
        BackgroundTaskRunner.runInBackground(mainWindowController.getView(), () -> {
            DocumentVerifyController verifyComponent = mainWindowController.getView().getDocumentVerifyComponent().getController();
            verifyComponent.checkDocument(document2);

            if (!unlockDocument) {
                verifyComponent.lock();
                mainWindowController.getView().lockDocument();
            }
        }, Functions.identity());
    }

    /**
     * Opens a single document for verification, reusing an idle main window when one is available.
     * The panel stays marked as pending until the background document check has finished.
     */
    public static void openVerifyRequest(DortaRaOptions options) {
        // Zero documents and more than one document are both rejected with
        // UnsupportedOperationException; only a single document reaches the window code.
        List<Document2> documents = new java.util.ArrayList<>(DocumentFactory.listDocuments(options));

        if (documents.size() > 1) {
            throw new UnsupportedOperationException("Verifikovať je možné najviac jeden dokument súčasne, nie viac dokumentov.");
        } else if (documents.size() == 1) {
            final MainWindowController controller;
            // Finding and marking happen under one class lock. Otherwise two concurrent requests
            // could both see the same idle panel as reusable before either one marked it pending.
            synchronized (DocumentVerifyLauncher.class) {
                controller = acquireVerifyPanel();
                markPending(controller);
            }
            BackgroundTaskRunner.runInBackground(controller.getView(), () -> {
                // The options are stored on the controller before the check. A later
                // isReusablePanel call reads them back through getDocument to decide whether this
                // panel is busy.
                controller.getController().setDocument(options);
                DocumentVerifyController verifyComponent = controller.getView().getDocumentVerifyComponent().getController();
                verifyComponent.checkDocument(documents.get(0));

                // A locked document makes isReusablePanel reject this panel, so a request that
                // leaves its document locked keeps the panel to itself.
                if (!options.isDocumentUnlocked()) {
                    verifyComponent.lock();
                    controller.getView().lockDocument();
                }
            }, result -> {
                // Runs as the completion callback of the background task. Only then can the panel
                // be reused by another request.
                unmarkPending(controller);
                return null;
            });
        } else {
            throw new UnsupportedOperationException("Na vstupe nebol rozpoznaný žiadny dokument.");
        }
    }

    /**
     * Returns an idle existing panel and brings its window to the front; otherwise creates a new one.
     */
    private static MainWindowController acquireVerifyPanel() {
        // Takes the first idle panel found. Only when none qualifies is a new window created.
        MainWindowController reused = findReusablePanel();
        if (reused != null) {
            focusPanelWindow(reused);
            return reused;
        }
        return new MainWindowController().showSignOrVerify();
    }

    private static MainWindowController findReusablePanel() {
        // The lambda cannot assign a local variable, so the match is kept in an AtomicReference.
        // Every controller is still visited, but only the first reusable one is kept.
        AtomicReference<MainWindowController> found = new AtomicReference<>();
        AppContext.instancesManager.doForAllObjects(MainWindowController.class, c -> {
            if (found.get() == null && isReusablePanel(c)) {
                found.set(c);
            }
        });
        return found.get();
    }

    /**
     * A panel is reusable only when its window is displayable, it is in the single-document
     * verify/sign mode and nothing is currently in progress in it.
     */
    private static boolean isReusablePanel(MainWindowController controller) {
        // Checks run from cheap to expensive, and any one failing makes the panel unusable.
        if (controller == null || controller.getView() == null) {
            return false;
        }
        // There is no window when the view is not attached, and a disposed window stops being
        // displayable.
        Window window = SwingUtilities.getWindowAncestor(controller.getView());
        if (window == null || !window.isDisplayable()) {
            return false;
        }
        MainWindowPanel panel = controller.getView();
        // must be in verify/sign mode, not batch / multidoc / integrity
        if (!panel.isDocumentVerifyOrSignMode()
                || panel.isBatchSignMode()
                || panel.isMultiDocSignMode()
                || panel.isIntegritySignMode()) {
            return false;
        }
        // a locked document belongs to a running request
        if (panel.isDocumentLocked()) {
            return false;
        }
        // the user is signing in this panel
        DocumentVerifyPanel verifyPanel = panel.getDocumentVerifyComponent().getView();
        if (verifyPanel.panelSwitcher.getCurrentMode() == DocumentVerifyPanel.MODE.SIGN) {
            return false;
        }
        // a panel whose first document check is still running is never reused
        if (isPending(controller)) {
            return false;
        }
        // no reuse while running as a sub-process or while a resident sign request is active
        if (SubProcessInstance.getInstance().isRegistered() || ResidentSignRequestRegistry.hasActiveRequest()) {
            return false;
        }
        // a panel waiting for a signature or serving a resident client is busy
        if (controller.getController().getDocument().isPresent()) {
            DortaRaOptions current = controller.getController().getDocument().get();
            if ((current.isWait() && current.isSign()) || current.isResidentClient()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The window calls are queued with invokeLater so they run on the Swing event thread,
     * whichever thread acquires the panel.
     */
    private static void focusPanelWindow(MainWindowController controller) {
        Window window = SwingUtilities.getWindowAncestor(controller.getView());
        if (window != null) {
            SwingUtilities.invokeLater(() -> {
                window.toFront();
                window.requestFocus();
            });
        }
    }

    private static void markPending(MainWindowController controller) {
        synchronized (pendingPanels) {
            pendingPanels.add(controller);
        }
    }

    private static void unmarkPending(MainWindowController controller) {
        synchronized (pendingPanels) {
            pendingPanels.remove(controller);
        }
    }

    private static boolean isPending(MainWindowController controller) {
        synchronized (pendingPanels) {
            return pendingPanels.contains(controller);
        }
    }

    /**
     * Launcher input shows the splash screen and hands the URL to LauncherControl without touching
     * documents. Otherwise more than one document opens the batch-sign view, exactly one opens the
     * verify view, and none throws. A new window is always created and pendingPanels is not used.
     */
    public static void handleInputData(DortaRaOptions options) {
        if (options.getInput().isPresent() && LauncherControl.isDitecLauncher(options.getInput().get())) {
            SplashScreen.getInstance().showSplash();
            SplashScreen.getInstance().swithToAction("<html>Inicializujem komunikáciu s portálom,<br>prosím čakajte...</html>");
            LauncherControl.startFromUrl(options.getInput().get());
        } else {
            List<Document2> documents = new java.util.ArrayList<>(DocumentFactory.listDocuments(options));

            if (documents.size() > 1) {
                MainWindowController mainWindowController = new MainWindowController().showSignOrVerify();

                BackgroundTaskRunner.runInBackground(mainWindowController.getView(), () -> {
                    mainWindowController.getController().setDocument(options);
                    // The view is switched only after the options are stored, then the batch
                    // component receives the full document list.
                    mainWindowController.getView().switchView(MainWindowPanel.MainWindowType.BatchSignWindow);

                    mainWindowController.getView().getBatchSignComponent().setDocuments(documents);
                }, Functions.identity());
            } else if (documents.size() == 1) {
                MainWindowController mainWindowController = new MainWindowController().showSignOrVerify();

                BackgroundTaskRunner.runInBackground(mainWindowController.getView(), () -> {
                    mainWindowController.getController().setDocument(options);

                    DocumentVerifyController verifyComponent = mainWindowController.getView().getDocumentVerifyComponent().getController();
                    verifyComponent.checkDocument(documents.get(0));

                    if (!options.isDocumentUnlocked()) {
                        verifyComponent.lock();
                        mainWindowController.getView().lockDocument();
                    }
                }, Functions.identity());
            } else {
                throw new UnsupportedOperationException("Na vstupe nebol rozpoznaný žiadny dokument.");
            }
        }
    }
}
