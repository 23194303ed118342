/*
 * Supplies localized signature validation status labels from
 * "strings.security.SignatureValidationStatus", loaded once for the default locale. Each getter is
 * one key lookup.
 */
package app.security.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

/**
 * Strings related to signature validation status.
 */
public class SignatureValidationStatusStrings extends LocalizedStrings {

    public SignatureValidationStatusStrings() {
        super(ResourceBundle.getBundle("strings.security.SignatureValidationStatus", Locale.getDefault()));
    }

    public String unableToVerify() {
        return bundle.getString("unableToVerify"); //NON-NLS
    }

    public String incompleteValidation() {
        return bundle.getString("incompleteValidation");  //NON-NLS
    }

    /**
     * valid and invalid use the same keys as CertificateStatusStrings but read another bundle, so
     * certificate and signature statuses can be worded differently.
     */
    public String valid() {
        return bundle.getString("valid");  //NON-NLS
    }

    public String invalid() {
        return bundle.getString("invalid");  //NON-NLS
    }

    public String incompleteAutomaticValidation() {
        return bundle.getString("incompleteAutomaticValidation");  //NON-NLS
    }
}
