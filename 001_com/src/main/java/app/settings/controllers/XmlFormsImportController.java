/*
 * Controls the dialog for importing XML form settings from an archive file. chooseImportFile lets
 * the user pick a file and adds it to the SettingsListInterface model as a FileDocument2. activate
 * checks the path typed in the view's location field, then refreshes the model, shows a success
 * message and closes the window. deactivate just closes the window.
 */
package app.settings.controllers;

import com.brisarex.components.mvcpattern.BasicMvcController;
import com.brisarex.dortara.app.settings.interfaces.SettingsListInterface;
import com.brisarex.dortara.app.settings.views.XmlFormsImportSettingsPanel;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.io.File;

import app.documents.ViewLifecycle;
import app.conversion.FileDocument2;
import app.filechooser.ArchiveFileChooser;

public class XmlFormsImportController	extends BasicMvcController<SettingsListInterface, XmlFormsImportSettingsPanel> implements
                                                                                                                              ViewLifecycle {

    public void chooseImportFile() {
        // Only archive filters are offered; if no file is chosen the model is left unchanged.
        Optional<File> file = UiUtils.chooseOpenFile(getView(), app.common.strings.StringBundles.actions.openFile(), ArchiveFileChooser
                .getInstance().getFileFilters());
        if (file.isPresent()) {
            getModel().addFile(new FileDocument2(file.get()));
        }
    }

    @Override
    public void activate() {
        // The path comes from the text field, not from the file picked earlier, so the two can
        // differ if the user edits the field.
        String filePath = getView().getLocationTextField().getText();
        // A null or empty path stops with a user error before anything else happens.
        if (Strings.isNullOrEmpty(filePath)) {
            throw new DortaRaUserException(app.bundles.StringBundles.errorStrings.fileNotSelected());
        }
        // A missing file is reported with its path inserted into the message, and because the
        // exception comes first the window stays open.
        if (!QFiles.fileExists(filePath)) {
            throw new DortaRaUserException(String.format(app.bundles.StringBundles.errorStrings.fileNotFound(), filePath));
        }
        getModel().refresh();
        // Success is shown before the window closes, with the view as the dialog's parent.
        MessageDialogs.showInformation(getView(), app.bundles.StringBundles.infoStrings.itemSuccessfullyImported());
        UiUtils.closeContainingWindow(getView());
    }

    @Override
    public void deactivate() {
        UiUtils.closeContainingWindow(getView());
    }
}
