/*
 * In-memory document that wraps a byte array under a given name, with an empty directory. The
 * array is served as the document's content. withSignature writes the signed bytes directly when
 * the output name includes a directory. Otherwise it hands them to OutputFileSaver, which may
 * compute the name, ask to overwrite or show a save dialog.
 */
package app.conversion;

import app.output.OutputFileSaver;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.google.common.base.Optional;

import java.io.File;

public class ByteArrayDocument extends NamedDocument {
    private final byte[] content;

    public ByteArrayDocument(String name, byte[] content, String mimeType) {
        // The directory is always empty, so getDisplayName returns "" for these documents.
        super(name, "", mimeType);
        this.content = content;
    }

    public ByteArrayDocument(String name, byte[] content) {
        super(name, "");
        this.content = content;
    }

    protected byte[] getBytes(){
        return content;
    }

    @Override
    public Optional<app.documents.Document> withSignature(byte[] content, String outputFileName) {
        final File outputFile = new File(outputFileName);
        // "out/doc.pdf" has a parent and is written as is, while a bare "doc.pdf" has none and
        // goes through OutputFileSaver with this document's name and the output name.
        if (outputFile.getParentFile() != null) {
            QFiles.saveByteData_unchecked(content, outputFileName);
            return Optional.of(new FileDocument(new File(outputFileName)));
        } else {
            final Optional<String> outputName = new OutputFileSaver(getName(), outputFileName).saveTo(content);
            if (outputName.isPresent()) {
                return Optional.of(new FileDocument(new File(outputName.get())));
            } else {
                // Absent means nothing was saved, for example because the user declined an
                // overwrite or cancelled the save dialog.
                return Optional.absent();
            }
        }
    }

    @Override
    public void setLocation(String errorMessage) {
        // There is no location to report to, so the message is only logged as an error.
        log.error(errorMessage);
    }

    @Override
    public String getType() {
        // The document name doubles as its type, for example in failure records.
        return getName();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    protected byte[] loadContent() {
        // The stored array itself is returned, so changes made to it by a caller also change this
        // document's content.
        return getBytes();
    }
}
