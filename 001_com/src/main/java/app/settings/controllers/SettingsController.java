/*
 * Controller for the general settings window. saveFromView copies each value from the panel's view
 * model into the shared GeneralSettingsModel instance, runs isValid, and saves only when it
 * passes. validateAndSave and saveAndClose show errors, while checkForUpdates saves silently. The
 * other actions open child windows parented to this window: the certificate list, detail list, XML
 * form import and list, and proxy settings.
 */
package app.settings.controllers;

import app.bundles.StringBundles;
import app.security.strings.SecurityStringBundles;
import app.settings.screens.ProxySettingsController;
import app.settings.screens.XmlFormsDetailsDialog;
import app.settings.screens.XmlFormsImportDialog;
import com.brisarex.common.QConstants;
import com.brisarex.components.mvcpattern.BasicMvcController;
import com.brisarex.dortara.app.listcomponents.DetailWindowComponent;
import com.brisarex.dortara.app.listcomponents.ListWindowComponent;
import com.brisarex.dortara.app.settings.interfaces.SettingsModelInterface;
import com.brisarex.dortara.app.settings.interfaces.SettingsPresenterInterface;
import com.brisarex.dortara.app.settings.models.GeneralSettingsModel;
import com.brisarex.dortara.app.settings.views.SettingsPanel;
import com.brisarex.dortara.app.utils.AppLifecycle;
import com.brisarex.dortara.app.utils.LicenseStatus;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.app.utils.UpdateManager;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.install4j.api.context.UserCanceledException;
import app.filechooser.OutputFileNameTemplate;

import java.awt.Component;
import java.io.File;

@SuppressWarnings("serial")
public class SettingsController extends BasicMvcController<SettingsModelInterface, SettingsPanel>
        implements SettingsPresenterInterface {

    /**
     * Only the COMPUTE strategy is checked: the save location must be an existing directory, and a
     * non-blank template must be accepted by OutputFileNameTemplate.isTemplate, while a blank or
     * null template passes. Any other strategy returns true. showError only decides whether a
     * failure also shows a dialog.
     */
    private boolean isValid(SettingsModelInterface model, boolean showError) {

        if (model.getSignedDocumentNameStrategy2() == SettingsModelInterface.SIGNED_DOCUMENT_NAME_STRATEGY.COMPUTE) {
            File dir = new File(model.getSignedDocumentSaveLocation());
            if (!dir.isDirectory()) {
                if (showError)
                    MessageDialogs.showError(getView(), app.bundles.StringBundles.infoStrings.directoryForFileSaveNotExists());
                return false;
            }

            if (!Strings.isNullOrEmpty(Strings.nullToEmpty(model.getSignedDocumentNameTemplate2()).trim()) &&
                    !OutputFileNameTemplate.isTemplate(model.getSignedDocumentNameTemplate2())) {
                if (showError)
                    MessageDialogs.showError(getView(), app.bundles.StringBundles.settingsBundle.invalidTemplatePatternDetails());
                return false;
            }
        }

        return true;
    }

    private boolean saveFromView(boolean showError) {
        final SettingsPanel.SettingsViewModel viewModel = getView().viewModel;
        // The values are written into the shared instance before validation. On failure save() is
        // skipped, but that instance still holds the view's values.
        final SettingsModelInterface model = GeneralSettingsModel.getInstance();

        model.setAutoUpdate(viewModel.getAutoUpdates());
        model.setUseOcsp(viewModel.getUseOcsp());
        model.setUseXdcfDataContainer(viewModel.getUseXdcf());
        model.setUnrecommendedDocumentsWarning(viewModel.getUseCrl());
        model.setPdfSignatureFormat(viewModel.getPdfSignFormat());
        model.setIncludeVisualSignature(viewModel.getUseVisualSignature());
        model.setDefaultSignatureFormat(viewModel.getDefaultSignFormat());
        model.setConnectionType(viewModel.getConnectionType());
        model.setSignedDocumentNameStrategy(viewModel.getFilesaveStrategy());
        model.setSignedDocumentNameTemplate(viewModel.getFilesaveTemplate());
        model.setSignedDocumentSaveLocation(viewModel.getFilesaveLocation());

        if (isValid(model, showError)) {
            model.save();
            return true;
        } else {
            return false;
        }
    }

    public boolean validateAndSave() {
        return saveFromView(true);
    }

    @Override
    public void saveAndClose() {
        // The window is disposed only after a successful save, so the user can correct invalid
        // input.
        if (validateAndSave())
            UiUtils.getParentWindow(getView()).dispose();
    }

    @Override
    public void closeWithoutSaving() {
        UiUtils.getParentWindow(getView()).dispose();
    }

    @Override
    public void openCertificatesList() {
        ListWindowComponent comp = new ListWindowComponent();
        comp.openWindow(UiUtils.getParentWindow(getView()));
    }

    @Override
    public void openCrlList() {
        DetailWindowComponent comp = new DetailWindowComponent();
        comp.openWindow(UiUtils.getParentWindow(getView()));
    }

    @Override
    public void openXmlFormsImport() {
        XmlFormsImportDialog dialog = new XmlFormsImportDialog();
        dialog.show(UiUtils.getParentWindow(getView()));

    }

    @Override
    public void checkForUpdates() {
        // Without a valid AutoUpdate license, only a generic error is shown and no update check
        // runs.
        if (!LicenseStatus.isLicenseValid("AutoUpdate")) {
            MessageDialogs.showGenericError(getView());
            return;
        }

        // UserCanceledException from the update calls is swallowed, so a cancelled download ends
        // the action with no message.
        try {
            if (UpdateManager.isUpdateAvailable()) {
                if (MessageDialogs.confirmAction(getView(), app.bundles.StringBundles.infoStrings.confirmAppUpdate())) {
                    // Saves without error dialogs, so invalid settings are simply left unsaved and
                    // do not block the update.
                    saveFromView(false);
                    // Once the download completes, the view is marked busy and the application
                    // exits with EXIT_OK. The callback passed to exitWithCallback launches the
                    // updater and returns null.
                    UpdateManager.downloadUpdateThen(getView(), () -> {
                        UiUtils.BusyTracker.beginBusy(getView());
                        AppLifecycle.exitWithCallback(QConstants.ExitCode.EXIT_OK.value, true, Optional.of(
                                (Function) input -> {
                                    UpdateManager.launchUpdater();
                                    return null;
                                }));

                    });
                }
            } else {
                MessageDialogs.showWarning(getView(), app.bundles.StringBundles.infoStrings.anyUpdatesNotFound());
            }
        } catch (UserCanceledException ex) {
            /* Download cancelled */
        }
    }

    @Override
    public void openXmlFormsList() {
        XmlFormsDetailsDialog dialog = new XmlFormsDetailsDialog();
        dialog.show(UiUtils.getParentWindow(getView()));
    }

    @Override
    public void chooseFilesaveLocation() {
        Optional<File> dir = UiUtils.chooseOpenDirectory(getView(), app.bundles.StringBundles.commonStrings.getChooseFileTitle());
        // Only the view model changes here; nothing is stored until a save runs.
        if (dir.isPresent())
            getView().viewModel.setFilesaveLocation(dir.get().getAbsolutePath());
    }

    @Override
    public void openProxySettings() {
        final ProxySettingsController ctrl = new ProxySettingsController();

        ctrl.openWindow(UiUtils.getParentWindow((Component) getView()));

    }

}
