/*
 * Document backed by a local file. Its name comes from the file name and its directory from the
 * parent's absolute path, or is empty when the file has no parent. Content is read from disk
 * lazily and cached by the base class. getFile returns the file itself rather than a temp copy.
 * withSignature writes output either straight to a path that includes a directory, or through
 * OutputFileSaver using the optional overwrite target.
 */
package app.conversion;

import app.output.OutputFileSaver;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaUserException;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.google.common.base.Optional;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;

public class FileDocument extends NamedDocument {
    private final File file;
    /**
     * When present, OutputFileSaver builds the output name from this path and writes without
     * asking about overwriting.
     */
    private final Optional<String> overwriteTarget;

    public FileDocument(final File file) {
        // A bare name such as "a.pdf" has no parent file, so the directory becomes "" rather than
        // null.
        super(file.getName(), file.getParentFile() != null ? file.getParentFile().getAbsolutePath() : "");
        this.file = file;
        overwriteTarget = Optional.absent();
    }

    public FileDocument(final File file, final Optional<String> overwriteTarget) {
        super(file.getName(), file.getParentFile() != null ? file.getParentFile().getAbsolutePath() : "");
        this.file = file;
        this.overwriteTarget = overwriteTarget;
    }

    protected byte[] loadFileContent() {
        try {
            return QFiles.loadByteData(file.getAbsolutePath());
        } catch (FileNotFoundException | NoSuchFileException e) {
            throw new DortaRaUserException("Dokument sa nenašiel: " + file.getName() + "\nSkontrolujte, či názov dokumentu neobsahuje diakritiku.", e);
        } catch (IOException e) {
            throw new DortaRaRuntimeException("Chyba pri načítavaní dokumentu: " + file.getName(), e);
        }
    }

    @Override
    public Optional<app.documents.Document> withSignature(final byte[] content, final String outputFileName) {
        final File outputFile = new File(outputFileName);
        if (outputFile.getParentFile() != null) {
            QFiles.saveByteData_unchecked(content, outputFileName);
            return Optional.of(new FileDocument(new File(outputFileName)));
        } else {
            // The source's absolute path and the output name are passed to the saver together with
            // the overwrite target given at construction.
            final Optional<String> outputName = new OutputFileSaver(file.getAbsolutePath(), outputFileName, overwriteTarget).saveTo(content);
            if(outputName.isPresent()){
                return Optional.of(new FileDocument(new File(outputName.get())));
            } else {
                return Optional.absent();
            }
        }
    }

    @Override
    public void setLocation(final String s) {
        log.error(s);
    }

    @Override
    public String getType() {
        // Joins directory and name: with directory "/home/u/docs" and name "a.pdf" the result is
        // "/home/u/docs/a.pdf", and with an empty directory it is just "a.pdf".
        return Paths.get(getDisplayName(), getName()).toString();
    }

    @Override
    protected File createTempFile(){
        // No temp copy is made, so getFile always returns the original file even after remove().
        return file;
    }

    @Override
    public boolean isValid() {
        // Existence is checked at call time, so a file deleted after construction is reported as
        // invalid.
        return file.exists();
    }

    @Override
    protected byte[] loadContent() {
        return loadFileContent();
    }
}
