/*
 * Base for documents whose content and backing file are produced lazily and cached through
 * memoized suppliers. A subclass supplies loadContent. getFile writes getData into a temp file
 * named after getName the first time it is needed. remove() replaces both caches, so the next
 * access reloads the content and writes a new file.
 */
package app.conversion;

import com.brisarex.dortara.app.utils.SignUtils;
import com.brisarex.dortara.qsigncommons.file.QTempFiles;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractDocument<T> implements app.documents.Document {
    protected static final Logger logger = LogManager.getLogger(AbstractDocument.class);
    private Supplier<T> contentSupplier;
    private Supplier<File> fileSupplier;

    public AbstractDocument(){
        // Only the suppliers are created here and loadContent is not called, so subclass fields
        // assigned after super() are set before any content is loaded.
        remove();
    }

    protected abstract T loadContent();

    protected File createTempFile(){
        return QTempFiles.createTempFileWithName(getData(), getName());
    }

    protected T getContent(){
        return contentSupplier.get();
    }

    @Override
    public final void remove() {
        // A memoized supplier computes its value on the first get and returns that same value
        // afterwards. Creating new suppliers is the only way the cache is cleared, and the method
        // is final so that this reset stays the same in every subclass.
        contentSupplier = Suppliers.memoize(this::loadContent);
        fileSupplier = Suppliers.memoize(this::createTempFile);
    }

    @Override
    public File getFile(){
        return fileSupplier.get();
    }

    @Override
    public boolean isSigned() {
        // Whether the document is signed is decided from the document by
        // SignUtils.isContainerFile, not from a stored flag.
        return SignUtils.isContainerFile(this);
    }
}
