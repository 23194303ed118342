/*
 * Document with byte-array content and a fixed directory and MIME type. getDisplayName returns the
 * directory, getHash returns the MIME type, and getData returns the memoized content from the base
 * class. When no MIME type is given, it is resolved from the initial name.
 */
package app.conversion;

import com.brisarex.dortara.qsigncommons.Mimetypes;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class NamedDocument extends AbstractDocument<byte[]> {
    protected static final Logger log = LogManager.getLogger(NamedDocument.class);
    private final String directory;
    private String name;
    private final String mimeType;

    public NamedDocument(final String name, final String directory, final String mimetype) {
        super();
        this.name = name;
        this.mimeType = mimetype;
        this.directory = directory;
    }

    public NamedDocument(final String name) {
        // The MIME type is resolved once from the initial name, so a later setName does not change
        // it.
        this(name, "", Mimetypes.resolveMimetype(name));
    }

    public NamedDocument(final String name, final String directory) {
        this(name, directory, Mimetypes.resolveMimetype(name));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(final String name) {
        // Renaming after getFile has been called does not rename the temp file already written;
        // only after remove() does a new file take the new name.
        this.name = name;
    }

    @Override
    public String getDisplayName() {
        return directory;
    }

    @Override
    public String getHash() {
        return mimeType;
    }

    @Override
    public byte[] getData(){
        return getContent();
    };
}
