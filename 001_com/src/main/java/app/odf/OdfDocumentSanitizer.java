/*
 * Rejects input that lacks the ZIP signature with a DocumentFormatException, then returns the
 * bytes produced by OdfFieldSanitizer.
 */
package app.odf;

import com.brisarex.document.DocumentConverter;
import com.brisarex.document.DocumentFormatException;

public class OdfDocumentSanitizer extends DocumentConverter {

    @Override
    public byte[] sanitize(byte[] bytes) throws Exception {
        if (!OdfFormatInspector.hasOdfHeader(bytes)) {
            throw new DocumentFormatException("File does not contain ODF header.");
        }
        return OdfFieldSanitizer.sanitize(bytes);
    }
}
