/*
 * Provides localized labels for certificate status from "strings.security.CertificateStatus",
 * resolved once for the default locale when the object is constructed. Each getter is a direct
 * lookup of a fixed key.
 */
package app.security.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

/**
 * Strings related to certificate's status.
 */
public class CertificateStatusStrings extends LocalizedStrings {

    public CertificateStatusStrings() {
        super(ResourceBundle.getBundle("strings.security.CertificateStatus", Locale.getDefault()));
    }

    /**
     * Keys here use underscores, as in "incomplete_automatic_validation", while
     * SignatureValidationStatusStrings uses camel-case keys for similar statuses; keep each
     * bundle's own spelling.
     */
    public String incompleteAutomaticValidationLabel() {
        return bundle.getString("incomplete_automatic_validation");  //NON-NLS
    }

    public String incompleteValidation() {
        return bundle.getString("incomplete_validation");  //NON-NLS
    }

    public String expired() {
        return bundle.getString("expired");  //NON-NLS
    }

    public String valid() {
        return bundle.getString("valid");  //NON-NLS
    }

    public String revoked() {
        return bundle.getString("revoked");  //NON-NLS
    }

    public String invalid() {
        return bundle.getString("invalid");  //NON-NLS
    }

}
