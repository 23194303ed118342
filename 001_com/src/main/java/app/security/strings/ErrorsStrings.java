/*
 * Fetches localized error messages from "strings.security.Errors", resolved once for the default
 * locale. Keys are lower snake case while the method names are camel case, so each getter maps one
 * to the other by hand.
 */
package app.security.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

public class ErrorsStrings extends LocalizedStrings {

    public ErrorsStrings() {
        super(ResourceBundle.getBundle("strings.security.Errors", Locale.getDefault()));
    }

    public String errorNoSignatureFound() {
        return bundle.getString("error_no_signature_found");  //NON-NLS
    }

    public String errorCouldNotSaveTrustedItem() {
        return bundle.getString("error_could_not_save_trusted_item");  //NON-NLS
    }

    public String errorCouldNotInsertTimestamp() {
        return bundle.getString("error_could_not_insert_timestamp");  //NON-NLS
    }
}
