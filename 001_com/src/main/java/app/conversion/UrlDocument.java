/*
 * Document downloaded from a URL on first access and cached by the base class. Its name is the
 * last path segment. withSignature always writes to the given output name directly, without
 * OutputFileSaver.
 */
package app.conversion;

import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.brisarex.dortara.qsigncommons.file.QNetFiles;
import com.google.common.base.Optional;

import java.io.File;
import java.net.URL;

public class UrlDocument extends NamedDocument {
    private final URL url;

    public UrlDocument(final URL url) {
        // The query string is excluded because URL.getPath returns only the path, and
        // File takes the last segment.
        super(new File(url.getPath()).getName());
        this.url = url;
    }

    protected byte[] downloadContent() {
        return QNetFiles.urlToByteArray(url);
    }

    @Override
    public String getType() {
        // The full URL, including any query string, serves as the type in failure records.
        return url.toString();
    }

    @Override
    public Optional<app.documents.Document> withSignature(final byte[] content, final String outputFileName) {
        // There is no parent check here, so a bare output name is resolved against the working
        // directory.
        QFiles.saveByteData_unchecked(content, outputFileName);
        return Optional.of(new FileDocument(new File(outputFileName)));
    }

    @Override
    public void setLocation(final String s) {
        log.error(s);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    protected byte[] loadContent() {
        return downloadContent();
    }
}
