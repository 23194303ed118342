/*
 * Gives localized strings from the strings.application.SignProfile resource family, loaded once
 * for the default locale at construction. Each getter returns the text under one fixed key, and a
 * missing key throws MissingResourceException at the call.
 */
package app.bundles;

import app.ui.LocalizedStrings;
import java.util.Locale;
import java.util.ResourceBundle;

public class SignProfileBundle extends LocalizedStrings {
    public SignProfileBundle() {
        super(ResourceBundle.getBundle("strings.application.SignProfile", Locale.getDefault()));
    }

    public String signedFilenameAddon() {
        return bundle.getString("signedFilenameAddon");
    }

    public String signFormat() {
        return bundle.getString("signFormat");
    }

    /**
     * The key literal is spelled exactly like the method name, so both must change together if the
     * resource entry is renamed.
     */
    public String singWillBeCreatedByThisSignPolicy() {
        return bundle.getString("singWillBeCreatedByThisSignPolicy");
    }

    public String insertTS() {
        return bundle.getString("insertTS");
    }

    public String useVisualSignatureCheckbox() {
        return bundle.getString("useVisualSignatureCheckbox");
    }

    public String timeServer() {
        return bundle.getString("timeServer");
    }

    public String useAsNewProfile() {
        return bundle.getString("useAsNewProfile");
    }
}
