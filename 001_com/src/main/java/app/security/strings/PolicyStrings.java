/*
 * Returns localized signature-policy texts from "strings.security.Policy", loaded at construction
 * for the default locale. Each getter is one key lookup with no default value.
 */
package app.security.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

/**
 * Strings related to signature policy.
 */
public class PolicyStrings extends LocalizedStrings {

    public PolicyStrings() {
        super(ResourceBundle.getBundle("strings.security.Policy", Locale.getDefault()));
    }

    /**
     * signerOnly, fullPath and nonePath read three unrelated keys; nothing here chooses among
     * them, and the caller picks one.
     */
    public String signerOnly() {
        return bundle.getString("signerOnly");  //NON-NLS
    }

    public String fullPath() {
        return bundle.getString("fullPath");  //NON-NLS
    }

    public String signaturePolicy() {
        return bundle.getString("signaturePolicy");  //NON-NLS
    }

    public String fieldOfApplication() {
        return bundle.getString("fieldOfApplication");  //NON-NLS
    }

    public String nonePath() {
        return bundle.getString("nonePath");  //NON-NLS
    }

    public String indeterminate() {
        return bundle.getString("indeterminate");
    }
}
