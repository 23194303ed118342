package app.conversion;

import com.google.common.base.Optional;

import java.io.File;

/**
 * A local file opened by the user (file chooser, drag and drop, launcher); it behaves as a
 * FileDocument.
 */
public class FileDocument2 extends FileDocument {

    /**
     * Adds no behaviour; both constructors pass their arguments to FileDocument.
     */
    public FileDocument2(final File file) {
        super(file);
    }

    public FileDocument2(final File file, final Optional<String> overwriteTarget) {
        super(file, overwriteTarget);
    }
}
