/*
 * Carries out the main window's menu and toolbar actions against the window view and the shared
 * document model. Public predicates read the current view state (opened file, verify, sign, batch,
 * multi-document and integrity modes), and requireState turns a failing predicate into a runtime
 * exception before an action runs. Most actions hand off to view components for export, printing,
 * zoom, settings, browser links, license activation and updates. Signature augmentation takes the
 * first configured timestamp server and asks the sign service for the T, LT or LTA level. It then
 * replaces the opened document with the result and runs verification again.
 */
package app.controllers;

import app.bundles.StringBundles;
import app.conversion.ByteArrayDocument;
import app.forms.SignService;
import holders.MainWindowActionsListener;
import app.documents.Document2;
import app.settings.screens.SettingsController;
import com.brisarex.common.QConstants;
import com.brisarex.components.actionspanel.ActionsPanel;
import com.brisarex.components.choosers.LicenseKeyChooser;
import com.brisarex.components.choosers.ZoomChooser;
import com.brisarex.components.mvcpattern.BasicMvcController;
import com.brisarex.dortara.app.MainWindowController;
import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.app.implementations.models.VerifyResultModel;
import com.brisarex.dortara.app.implementations.views.MainWindowPanel;
import com.brisarex.dortara.app.implementations.views.mainpanels.DocumentVerifyPanel;
import com.brisarex.dortara.app.implementations.views.wizard.ActivationWizardPanel_emailActivation;
import com.brisarex.dortara.app.implementations.views.wizard.ActivationWizardPanel_step1;
import com.brisarex.dortara.app.interfaces.models.DocumentHolder;
import com.brisarex.dortara.app.listcomponents.FilesListComponent;
import com.brisarex.dortara.app.resident.ResidentSignRequestRegistry;
import com.brisarex.dortara.app.settings.interfaces.TimeStampSettingsInterface;
import com.brisarex.dortara.app.settings.models.TimeStampListModel;
import com.brisarex.dortara.app.utils.ActivationUtils;
import com.brisarex.dortara.app.utils.AppContext;
import com.brisarex.dortara.app.utils.AppLifecycle;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.LicenseStatus;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.TimeStampServerInfoFactory;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.app.utils.UpdateManager;
import com.brisarex.dortara.dss.signing.DssSignerProxy;
import com.brisarex.dortara.instancemanager.SubProcessInstance;
import com.brisarex.dortara.pkcs.AbstractPkcs11LoginManager;
import com.brisarex.dortara.pkcs.TokenLoginManager;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaWebServiceUserException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.ui.untrusted.activation.licensechecker.LicenseCheckerFactory;
import com.brisarex.dortara.web.SignatureLevelRequestBuilder;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.sign.SignResponse;
import com.brisarex.dortara.web.sign.SignResult;
import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.install4j.api.Util;
import com.install4j.api.context.UserCanceledException;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainWindowActions extends BasicMvcController<DocumentHolder, MainWindowPanel> implements MainWindowActionsListener {
    private static final Logger LOG = LogManager.getLogger(MainWindowActions.class);
    /**
     * Options handed over through setDocument; absent until that call, and exitApplication reads
     * it to decide the exit code.
     */
    private Optional<DortaRaOptions> document = Optional.absent();

    /**
     * Handed out through getViewUpdater so other code can push a Document2 into this window's
     * view.
     */
    private final Consumer<Document2> viewUpdater = document -> getView().updateView(document);

    /**
     * These predicates are raw and ignore their input, so callers apply them with null; each one
     * reads the live view state at call time.
     */
    public Predicate hasOpenedFile = input -> getView().openedFilename().isPresent();

    /**
     * True only when the verify/sign area is showing, its switcher is on VERIFY and the verify
     * model reports a loaded result.
     */
    public Predicate isVerifyMode = input -> (getView().isDocumentVerifyOrSignMode())
            && getView().getDocumentVerifyComponent().getView().panelSwitcher.getCurrentMode() == DocumentVerifyPanel.MODE.VERIFY
            && getView().getDocumentVerifyComponent().getModel().isLoaded();

    /**
     * Builds on isVerifyMode, so attachments count only once a verified document is loaded and the
     * list has at least one item.
     */
    public Predicate hasAttachments = input -> isVerifyMode.apply(null)
            && (getView().getDocumentVerifyComponent().getView().getAttachmentsComponent().getModel().getItems().size() > 0);

    public Predicate isSignMode = input -> getView().isDocumentVerifyOrSignMode()
            && (getView().getDocumentVerifyComponent().getView().panelSwitcher.getCurrentMode() == DocumentVerifyPanel.MODE.SIGN);

    public Predicate isBatchSignMode = input -> getView().isBatchSignMode();

    public Predicate isMultiDocSignMode = input -> getView().isMultiDocSignMode();

    public Predicate isIntegritySignMode = input -> getView().isIntegritySignMode();

    @Override
    public void setDocument(DortaRaOptions document) {
        // Stores the options, locks the view when they say the document is not unlocked, and
        // passes them on to the sign component's controller.
        this.document = Optional.of(document);
        if (!document.isDocumentUnlocked()) {
            getView().lockDocument();
        }
        getView().getDocumentVerifyComponent().getController().getView().getDocumentSignComponent()
                .getController().setSignature(document);
    }

    @Override
    public Optional<DortaRaOptions> getDocument() {
        return document;
    }

    @Override
    public Consumer<Document2> getViewUpdater() {
        return viewUpdater;
    }

    /**
     * Guard used at the top of most actions: if the predicate is false when applied to null, the
     * action is stopped with a DortaRaRuntimeException.
     */
    private void requireState(Predicate predicate) {
        if (!predicate.apply(null)) {
            throw new DortaRaRuntimeException("Toto menu nie je podporované v tomto kontexte stavu aplikácie. Malo by byť zneprístupnené.");
        }
    }

    @Override
    public void openDocumentPicker() {
        getView().getCurrentDocumentPicker().reload();
    }

    @Override
    public void switchToBatchSign() {
        // After switching to the batch window, the currently opened document is added as its first
        // file; with no open document the batch list stays as it was.
        getView().switchView(MainWindowPanel.MainWindowType.BatchSignWindow);
        if (getModel().getDocument().isPresent()) {
            getView().getBatchSignComponent().getController().addFile(getModel().getDocument().get());
        }
    }

    @Override
    public void switchToMultiDocSign() {
        getView().switchView(MainWindowPanel.MainWindowType.MultiDocSignWindow);
        if (getModel().getDocument().isPresent()) {
            getView().getMultiDocSignComponent().getController().addFile(getModel().getDocument().get());
        }
    }

    @Override
    public void switchToIntegritySign() {
        // Unlike batch and multi-document signing, the open document is not passed on here.
        getView().switchView(MainWindowPanel.MainWindowType.IntegritySignWindow);
    }

    @Override
    public void closeDocument() {
        // The document is cleared first and listeners are told afterwards, so views that react see
        // the model already empty.
        getModel().setDocument(Optional.absent());
        getModel().notifyListeners();
    }

    /**
     * Runs the verify component's check again on the model's document; augmentSignature calls this
     * after it replaces the document.
     */
    public void refreshVerifyDetails() {
        requireState(hasOpenedFile);
        if (getModel().getDocument().isPresent()) {
            getView().getDocumentVerifyComponent().getController()
                    .checkDocument(getModel().getDocument().get());
        }
    }

    @Override
    public void saveMultidocDocument() {
        requireState(hasOpenedFile);
        // Saves whichever document the multi-document viewer currently shows, using that
        // document's own bytes and name.
        Document2 current = getView().multidocViewer.currentDocument.getOpenedDocument();
        UiUtils.saveBytesDialog(current.getData(), getView(), app.common.strings.StringBundles.actions.saveAs(), current.getName2());
    }

    @Override
    public void exportAttachments() {
        requireState(hasOpenedFile);
        DocumentVerifyPanel attcomp = getView().getDocumentVerifyComponent().getView();
        // The list to export depends on the panel mode: in SIGN the sign component's attachments,
        // in VERIFY the verified document's attachments; any other mode exports nothing.
        switch (attcomp.panelSwitcher.getCurrentMode()) {
            case SIGN:
                FilesListComponent signAtts = attcomp.getDocumentSignComponent().getView().getAttachmentsComponent();
                signAtts.getController().exportAll();
                break;
            case VERIFY:
                attcomp.getAttachmentsComponent().getController().exportAll();
                break;
            default:
                break;
        }
    }

    @Override
    public void exportValidationReport() {
        requireState(isVerifyMode);
        createValidationReportDialog();
    }

    private void createValidationReportDialog() {
        VerifyResultModel model = getView().getDocumentVerifyComponent().getModel();
        // Only the ETSI validation report is exported, written out as validationReport.xml; a
        // result without one ends in a user-facing error.
        if (model.getVerifyResult().findReport(VerifyDetailEnumV5.ValidationReportEtsi).isPresent()) {
            Document2 valreport = new ByteArrayDocument("validationReport.xml", model.getVerifyResult().findReport(VerifyDetailEnumV5.ValidationReportEtsi).get().getReportBinaries());
            UiUtils.saveBytesDialog(valreport.getData(), getView(), app.common.strings.StringBundles.actions.saveAs(), valreport.getName2());
        } else {
            throw new DortaRaUserException(StringBundles.errorStrings.validationReportNotSupported());
        }
    }

    @Override
    public void printDocument2() {
        requireState(hasOpenedFile);
        getView().printDocument();
    }

    @Override
    public void exitApplication() {
        // When a sign request is still waiting for this window, the caller is released with
        // SIGN_NOTSIGNED before the process exits with the same code. A registered sub-process is
        // finished with that code as well. In every other case the application exits normally.
        if (getDocument().isPresent() && getDocument().get().isWait() && getDocument().get().isSign()) {
            ResidentSignRequestRegistry.complete(getDocument().get(), QConstants.ExitCode.SIGN_NOTSIGNED, null);
            if (SubProcessInstance.getInstance().isRegistered()) {
                SubProcessInstance.getInstance().finishHim(QConstants.ExitCode.SIGN_NOTSIGNED.value);
            }
            AppLifecycle.exit(QConstants.ExitCode.SIGN_NOTSIGNED.value);
        } else {
            AppLifecycle.exitNormally();
        }
    }

    @Override
    public void addSignature() {
        requireState(isVerifyMode);
        // Switches the verify component into signing and then refreshes the window components so
        // menus follow the new mode.
        getView().getDocumentVerifyComponent().getController().switchToSigning();
        getView().updateComponents();
    }

    @Override
    public void augmentSignatureT() {
        // The three augment actions differ only in the target level; each passes an empty suffix,
        // so the augmented file keeps the document's name.
        augmentSignature(DssSignerProxy.SignatureLevelClass.T, "");
    }

    @Override
    public void augmentSignatureLT() {
        augmentSignature(DssSignerProxy.SignatureLevelClass.LT, "");
    }

    @Override
    public void augmentSignatureLTA() {
        augmentSignature(DssSignerProxy.SignatureLevelClass.LTA, "");
    }

    @Override
    public void chooseZoom() {
        requireState(hasOpenedFile);
        // The chooser returns a percentage; for example 150 becomes a scale of 1.5f. A cancelled
        // chooser leaves the zoom unchanged.
        Optional<Integer> newZoom = ZoomChooser.chooseZoom(UiUtils.getParentWindow(getView()));
        if (newZoom.isPresent()) {
            getView().zoomDocument(newZoom.get() / 100f);
        }
    }

    @Override
    public void zoomIn() {
        requireState(hasOpenedFile);
        getView().zoomInDocument();
    }

    @Override
    public void zoomOut() {
        requireState(hasOpenedFile);
        getView().zoomOutDocument();
    }

    @Override
    public void showInExternalApp() {
        requireState(hasOpenedFile);
        getView().multidocViewer.currentDocument.openInExternalViewer();
    }

    @Override
    public void verifyWithTime() {
        requireState(isVerifyMode);
        getView().getDocumentVerifyComponent().getController().verifyWithDate();
    }

    @Override
    public void verifyWithPolicy() {
        requireState(isVerifyMode);
        getView().getDocumentVerifyComponent().getController().verifyWithPolicy();
    }

    @Override
    public void showSettings() {
        // Settings cannot be opened while this instance runs as a registered sub-process; an error
        // dialog is shown in its place.
        if (SubProcessInstance.getInstance().isRegistered()) {
            MessageDialogs.showError(getView(), StringBundles.errorStrings.settingsNotAllowedInSubprocess());
        } else {
            SettingsController.getInstance().openGeneralDialog(UiUtils.getParentWindow(getView()));
        }
    }

    @Override
    public void openUserManual() {
        // A browser failure or a malformed URI is logged and then raised again as a user exception
        // naming the help address.
        try {
            Desktop.getDesktop().browse(new URI(AppSettingsAccessor.getUserPreferences().getUserManualUrl()));
        } catch (IOException | URISyntaxException e) {
            LOG.error(e.getMessage(), e);
            throw new DortaRaUserException(StringBundles.errorStrings.uriShellOpen(), StringBundles.activationStrings.webhelpUrl());
        }
    }

    @Override
    public void openWebsite() {
        try {
            Desktop.getDesktop().browse(new URI(StringBundles.activationStrings.webhelpUrl()));
        } catch (IOException | URISyntaxException e) {
            LOG.error(e.getMessage(), e);
            throw new DortaRaUserException(StringBundles.errorStrings.uriShellOpen(), StringBundles.activationStrings.webhelpUrl());
        }

    }

    @Override
    public void openConverterSite() {
        try {
            Desktop.getDesktop().browse(new URI("https://converter.example"));
        } catch (IOException | URISyntaxException e) {
            LOG.error(e.getMessage(), e);
            throw new DortaRaUserException(StringBundles.errorStrings.uriShellOpen(), StringBundles.activationStrings.webhelpUrl());
        }
    }

    @Override
    public void openHomepage() {
        try {
            Desktop.getDesktop().browse(new URI(StringBundles.activationStrings.eshopUrl()));
        } catch (IOException | URISyntaxException e) {
            LOG.error(e.getMessage(), e);
            throw new DortaRaUserException(StringBundles.errorStrings.uriShellOpen(), StringBundles.activationStrings.eshopUrl());
        }
    }

    @Override
    public void activateLicense() {
        // Free edition: the full activation wizard runs modally, then every open main window
        // refreshes its license info.
        if (LicenseStatus.isFreeEdition()) {
            ActivationWizardPanel_step1 activationWizardPanel = new ActivationWizardPanel_step1(new ActionsPanel());
            activationWizardPanel.showWindow(UiUtils.getParentWindow(getView()));
            AppContext.instancesManager.doForAllObjects(MainWindowController.class, controller -> controller.getView().updateLicenseInfoGui());
        } else {
            // Otherwise the user enters a license number and the callback activates it; the
            // callback returns true whether or not activation succeeds.
            LicenseKeyChooser.chooseLicensenNumber(Util.getParentWindow(), licenseNumber -> {
                String licenseNumberVal = (String) licenseNumber;
                try {
                    // After a successful activation, auto-update is turned on and saved, the
                    // license checker is rebuilt, all windows refresh, and the app exits once the
                    // success message is closed.
                    ActivationUtils.activate(licenseNumberVal);
                    AppSettingsAccessor.getUserPreferences().getCommonSettings().setAutoUpdate(true);
                    AppSettingsAccessor.saveUserPreferences();
                    LicenseCheckerFactory.refreshInstance();
                    AppContext.instancesManager.doForAllObjects(MainWindowController.class, controller -> controller.getView().updateLicenseInfoGui());
                    MessageDialogs.showInformationDetail(getView(), StringBundles.activationStrings.activationSuccessMessage(),
                            Optional.of(StringBundles.activationStrings.activationSuccessDetail()));
                    AppLifecycle.exitNormally();
                    return true;
                } catch (DortaRaWebServiceUserException e) {
                    LOG.error("chyba webovej sluzby pri pristupe na aktivacny server", e);
                    ActivationWizardPanel_emailActivation emailActivWizard = new ActivationWizardPanel_emailActivation(new ActionsPanel(), licenseNumberVal);
                    emailActivWizard.showWindow(UiUtils.getParentWindow(getView()));
                    return true;
                }
            });
        }
    }

    @Override
    public void showActivationWizard() {
        ActivationWizardPanel_step1 activationWizardPanel = new ActivationWizardPanel_step1(new ActionsPanel());
        activationWizardPanel.showWindow(UiUtils.getParentWindow(getView()));
        AppContext.instancesManager.doForAllObjects(MainWindowController.class, controller -> controller.getView().updateLicenseInfoGui());
    }

    @Override
    public void checkForUpdates() {
        // Update checks need the "AutoUpdate" license feature; without it only a generic error is
        // shown.
        if (!LicenseStatus.isLicenseValid("AutoUpdate")) {
            MessageDialogs.showGenericError(getView());
            return;
        }
        try {
            boolean newVersionAvailable = UpdateManager.isUpdateAvailable();
            if (newVersionAvailable) {
                if (MessageDialogs.confirmAction(getView(), StringBundles.infoStrings.confirmAppUpdate())) {
                    // After the download the window is marked busy and the application exits with
                    // EXIT_OK; the exit callback then launches the updater.
                    UpdateManager.downloadUpdateThen(getView(), () -> {
                        UiUtils.BusyTracker.beginBusy(getView());
                        AppLifecycle.exitWithCallback(QConstants.ExitCode.EXIT_OK.value, true, Optional.<Function>of(input -> {
                            UpdateManager.launchUpdater();
                            return null;
                        }));
                    });
                }
            } else {
                MessageDialogs.showWarning(getView(), (Object) StringBundles.infoStrings.anyUpdatesNotFound());
            }
        } catch (UserCanceledException e) {
            LOG.warn("User canceled.", e);
        }
    }

    @Override
    public void showAboutDialog() {
        SettingsController.getInstance().openDetailsDialog(UiUtils.getParentWindow(getView()));
    }


    /**
     * Picks the first key of the user's timestamp server ordering; a null ordering counts as
     * empty. For ordering ["A","B"] the server "A" is looked up. An empty ordering or an unknown
     * key ends in a user exception.
     */
    private TimeStampSettingsInterface getTimestampSettings() {
        String firstText = Iterables.getFirst(
                Optional.fromNullable(
                        AppSettingsAccessor.getUserPreferences().getCommonSettings().getTimeStampsOrdering()
                ).or(new LinkedList<String>()), null);

        if (firstText == null) {
            throw new DortaRaUserException(StringBundles.errorStrings.timeStampDoesNotExist());
        }
        TimeStampSettingsInterface result = TimeStampListModel.fromKey(firstText);
        if (result == null) {
            throw new DortaRaUserException(StringBundles.errorStrings.timeStampDoesNotExist());
        }

        return result;
    }

    private void augmentSignature(DssSignerProxy.SignatureLevelClass slc, String fileNameSuffix) {
        requireState(isVerifyMode);
        // The model's document is read without a check; isVerifyMode above only proves that a
        // verify result is loaded.
        Document2 doc = getModel().getDocument().get();
        TimeStampSettingsInterface timestampSettings = getTimestampSettings();
        // ziadame usera o heslo pokial je pre timestamp povinna autentifikacia
        TokenLoginManager loginManager = null;
        if (timestampSettings.isTimeStampAuthRequired()) {
            // The login manager is created only when the timestamp server requires authentication,
            // and it is passed into the server info used for the request.
            loginManager = new AbstractPkcs11LoginManager(getView());
        }
        SignResponse resp = null;

        try {
            resp = SignService.getInstance().signWithLevel(
                    SignatureLevelRequestBuilder.create()
                            .setEnabled(true)
                            .setDataFile(new Attachment(doc.getName2(), doc.getData()))
                            .setSignatureLevel(slc)
                            .setOptions(TimeStampServerInfoFactory.buildServerInfo(timestampSettings, loginManager)).build());
        } finally {
            // The login manager is closed whatever the sign call did; a failure to close is logged
            // and not thrown, so it cannot hide the sign outcome.
            if (loginManager != null) {
                try {
                    loginManager.close();
                } catch (Exception e) {
                    LOG.error("Could not close: " + loginManager.getClass().getSimpleName(), e);
                }
            }
        }

        if (resp.getResult() == SignResult.OK) {
            String fileName;
            // Example: with a non-empty suffix the name goes through QFileNames.addToFilename;
            // with the empty suffix used by the augment actions, the document's own name is kept.
            if (!Strings.isNullOrEmpty(fileNameSuffix)) {
                fileName = QFileNames.addToFilename(doc.getName2(), fileNameSuffix);
            } else {
                fileName = doc.getName2();
            }
            // The signed bytes are attached under the display name joined with the file name using
            // the platform path separator. The document is then removed, and verification runs
            // again to show the new signature level.
            doc.withSignature(resp.getSignedDocument(), Paths.get(doc.getDisplayName(), fileName).toString());
            doc.remove();
            refreshVerifyDetails();

            // The success message depends on the level that was requested.
            switch (slc) {
                case T:
                    MessageDialogs.showInformation(getView(), StringBundles.infoStrings.timeStampSuccessfullyAdded());
                    break;
                case LT:
                    MessageDialogs.showInformation(getView(), StringBundles.infoStrings.completeInformationSuccessfullyAdded());
                    break;
                case LTA:
                    MessageDialogs.showInformation(getView(), StringBundles.infoStrings.archivalCompleteInformationSuccessfullyAdded());
                    break;
                default:
                    MessageDialogs.showInformation(getView(), StringBundles.errorStrings.signatureTypeNotSupported());
                    break;
            }
        } else {
            LOG.error("Chyba pri augmentacii podpisu. Result: {} Description: {}", resp.getResult(), resp.getMessage());

            String detailInfo;
            // Each level picks its own failure headline. For T, a timestamp-server marker in the
            // service message is turned into a readable failure text; otherwise, for T and LT,
            // connection or timeout markers become a server-unreachable text. For LTA the raw
            // message is kept.
            switch (slc) {
                case T:
                    detailInfo = StringBundles.errorStrings.timeStampAddFailure();
                    if (resp.getMessage().contains(StringBundles.errorConstantStrings.timeStampServerErrorMarker())) {
                        resp.setMessage(StringBundles.errorStrings.addTimeStampFailure());
                    } else {
                        if (resp.getMessage().contains(StringBundles.errorConstantStrings.connectionErrorMarker()) ||
                                resp.getMessage().contains(StringBundles.errorConstantStrings.timeoutErrorMarker())) {
                            resp.setMessage(StringBundles.errorStrings.serverUnreachable());
                        }

                    }
                    break;
                case LT:
                    detailInfo = StringBundles.errorStrings.addCompleteInformationFailure();
                    if (resp.getMessage().contains(StringBundles.errorConstantStrings.connectionErrorMarker()) ||
                            resp.getMessage().contains(StringBundles.errorConstantStrings.timeoutErrorMarker())) {
                        resp.setMessage(StringBundles.errorStrings.serverUnreachable());
                    }
                    break;

                case LTA:
                    detailInfo = StringBundles.errorStrings.addArchivalCompleteInformationFailure();
                    break;

                default:
                    detailInfo = StringBundles.errorStrings.signatureTypeNotSupported();
                    break;
            }
            // The level headline is shown together with the service message, which may have been
            // rewritten above.
            MessageDialogs.showErrorDetail(getView(), detailInfo, Optional.of(resp.getMessage()));
        }
    }
}
