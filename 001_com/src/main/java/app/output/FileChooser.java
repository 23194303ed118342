/*
 * Shows an open-file dialog with the supported document filters and returns the absolute path of
 * the selected file, or absent if the dialog is not approved.
 */
package app.output;

import app.filechooser.SupportedDocumentFilters;
import app.ui.Services;
import com.brisarex.dortara.app.utils.UiUtils;
import com.google.common.base.Optional;

import java.awt.Component;

import javax.swing.JFileChooser;

public class FileChooser {

    public FileChooser() {
    	super();
    }

    public Optional<String> chooseFile(final Component parent) {
        final Optional<String> selectedFilePath = showFileChooser(parent);
        return selectedFilePath;
    }

    private Optional<String> showFileChooser(final Component parent) {
        JFileChooser fileChooser = UiUtils.createMultiSelectFileChooser(app.bundles.StringBundles.commonStrings.getChooseFileTitle(),
                SupportedDocumentFilters.getInstance().getFileFilters(), false);

        // Only getSelectedFile is read, so even with a multi-select chooser at most one path is
        // returned.
        if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            return Optional.of(fileChooser.getSelectedFile().getAbsolutePath());
        } else {
            return Optional.absent();
        }
    }

}
