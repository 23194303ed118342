/*
 * Loads strings.application.Warning for the default locale and returns two texts. Their keys,
 * embeddedFilesInPdfDocument and embeddedFilesInPdfDocuments, differ only by a trailing letter, so
 * each getter must keep its exact literal.
 */
package app.bundles;

import app.ui.LocalizedStrings;
import java.util.Locale;
import java.util.ResourceBundle;

public class WarningBundle extends LocalizedStrings {
    public WarningBundle() {
        super(ResourceBundle.getBundle("strings.application.Warning", Locale.getDefault()));
    }
    public String embeddedFilesInPdfDocuments() {
        return bundle.getString("embeddedFilesInPdfDocuments");
    }
    public String embeddedFilesInPdfDocument() {
        return bundle.getString("embeddedFilesInPdfDocument");
    }
}
