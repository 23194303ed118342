/*
 * Reads four miscellaneous localized strings from the strings.application.Unsorted bundle,
 * resolved once for the default locale.
 */
package app.bundles;

import app.ui.LocalizedStrings;
import java.util.Locale;
import java.util.ResourceBundle;

public class UnsortedBundle extends LocalizedStrings {
    public UnsortedBundle() {
        super(ResourceBundle.getBundle("strings.application.Unsorted", Locale.getDefault()));
    }
    public String signedOkCount() {
        return bundle.getString("signedOkCount");
    }
    public String errorInvalidImageFormat() {
        // Key error_InvalidImageFormat mixes an underscore with capitals, a form the camelCase
        // method name does not show.
        return bundle.getString("error_InvalidImageFormat");
    }
    public String signedErrorCount() {
        return bundle.getString("signedErrorCount");
    }
    public String documentsCount() {
        return bundle.getString("documentsCount");
    }
}
