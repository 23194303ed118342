/*
 * Writes signed content and returns the absolute path of the written file, or absent when nothing
 * was saved. An overwrite target, when present, sets the name through a template and the file is
 * written without asking. With the COMPUTE naming strategy a default template sets the name and
 * the user is asked before overwriting. Otherwise a save dialog opens with a suggested name. The
 * templates and the extension check read the value held in directory; fileName is used only as the
 * second argument for target names.
 */
package app.output;

import app.filechooser.OutputFileNameTemplate;
import app.ui.Services;
import com.brisarex.common.AppPaths;
import com.brisarex.dortara.app.settings.generated.UserPreferences;
import com.brisarex.dortara.app.settings.interfaces.SettingsModelInterface;
import com.brisarex.dortara.app.utils.AppSettingsAccessor;
import com.brisarex.dortara.app.utils.MessageDialogs;
import com.brisarex.dortara.app.utils.UiUtils;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.google.common.base.Optional;

import java.awt.Component;
import java.io.File;

public class OutputFileSaver {
    
    private final String fileName;
    private final String directory;
    private final Optional<String> overwriteTarget;
    
    public OutputFileSaver(String fileName, String directory) {
        this(fileName, directory, Optional.absent());
    }

    public OutputFileSaver(String fileName, String directory, Optional<String> overwriteTarget) {
        this.fileName = fileName;
        this.directory = directory;
        this.overwriteTarget = overwriteTarget;
    }

    public Optional<String> saveTo(final byte[] content) {
        final Component parent = null;
        
        final UserPreferences.CommonSettings commonSettings = AppSettingsAccessor.getUserPreferences().getCommonSettings();

        final Optional<File> outputFile;
        if (overwriteTarget.isPresent()) {
            final OutputFileNameTemplate nameTemplate = OutputFileNameTemplate.fromPath(overwriteTarget.get());
            outputFile = Optional.of(new File(nameTemplate.fileNameForTarget(directory, fileName)));
            QFiles.saveByteData_unchecked(content, outputFile.get().getAbsolutePath());
        } else if (commonSettings.getSignedDocumentNameStrategy() == SettingsModelInterface.SIGNED_DOCUMENT_NAME_STRATEGY.COMPUTE.ordinal()) {
            final OutputFileNameTemplate nameTemplate = new OutputFileNameTemplate();
            outputFile = Optional.of(new File(nameTemplate.fileNameForTarget(directory, fileName)));
            // The confirmation dialog appears only when the file already exists; declining returns
            // absent before anything is written.
            final boolean shouldSave = !outputFile.get().exists() || MessageDialogs.confirmFormatted(UiUtils.getParentWindow(parent), outputFile.get().getAbsolutePath());
            if(!shouldSave) return Optional.absent();

            QFiles.saveByteData_unchecked(content, outputFile.get().getAbsolutePath());
        } else {
            String suffix;
            // The extra suffix is added only when the extension equals lowercase "pdf", which
            // makes the pattern "[F] <addon>.[E]"; for any other extension it is "[F].[E]".
            if ("pdf".equals(QFileNames.getExtension(directory)))
                suffix = " " + app.bundles.StringBundles.signProfileBundle.signedFilenameAddon();
            else
                suffix = "";
            String suff = suffix;
            
            final String pattern = "[F]" + suff + ".[E]";
            final OutputFileNameTemplate nameTemplate = new OutputFileNameTemplate(AppPaths.temporaryFolder, pattern);
            final String fileName = nameTemplate.fileNameForSource(directory);
                        
            // Only the last segment of the templated path is used as the suggested name, so the
            // temporary-folder part never reaches the dialog.
            outputFile = UiUtils.saveBytesDialog(content, parent, app.common.strings.StringBundles.actions.saveAs(), new File(fileName).getName());
        }
        
        // An absent result from any branch means nothing was saved and is passed through
        // unchanged.
        if(!outputFile.isPresent()) {
            return Optional.absent();
        }
        
        return Optional.of(outputFile.get()).transform(File::getAbsolutePath);
    }
}
