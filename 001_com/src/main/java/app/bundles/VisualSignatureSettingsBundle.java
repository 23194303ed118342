/*
 * Holds the localized texts used around visual signature options, read from the
 * strings.application.VisualSignatureSettings resource family. The constructor resolves the bundle
 * once for the default locale. Each getter returns the raw string under one key equal to its own
 * name. Lookups are done per call, so a missing entry fails only the getter that asks for it.
 */
package app.bundles;

import app.ui.LocalizedStrings;
import java.util.Locale;
import java.util.ResourceBundle;

public class VisualSignatureSettingsBundle extends LocalizedStrings {
    public VisualSignatureSettingsBundle() {
        // Locale is fixed at construction; a default-locale change later does not reload this
        // instance's strings.
        super(ResourceBundle.getBundle("strings.application.VisualSignatureSettings", Locale.getDefault()));
    }

    public String instructions() {
        return bundle.getString("instructions");
    }

    public String accept() {
        return bundle.getString("accept");
    }

    /**
     * Keys prefixed jCheckBox or jLabel are ordinary string keys; the prefix is part of the key
     * and must match the resource file exactly.
     */
    public String jCheckBoxVisualSignatureAutomatic() {
        return bundle.getString("jCheckBoxVisualSignatureAutomatic");
    }

    /**
     * Six separate SignatureFieldLabelText keys (german, custom, czech, slovak, english,
     * minimalist) are all read from the one bundle resolved for the default locale, so each exists
     * or fails independently.
     */
    public String germanSignatureFieldLabelText() {
        return bundle.getString("germanSignatureFieldLabelText");
    }

    public String jCheckBoxVisualSignatureLogo() {
        return bundle.getString("jCheckBoxVisualSignatureLogo");
    }

    public String jCheckBoxVisualSignatureMinimalistFormat() {
        return bundle.getString("jCheckBoxVisualSignatureMinimalistFormat");
    }

    public String customSignatureFieldLabelText() {
        return bundle.getString("customSignatureFieldLabelText");
    }

    public String czechSignatureFieldLabelText() {
        return bundle.getString("czechSignatureFieldLabelText");
    }

    public String slovakSignatureFieldLabelText() {
        return bundle.getString("slovakSignatureFieldLabelText");
    }

    public String jLabelVisualSignatureCustomSize() {
        return bundle.getString("jLabelVisualSignatureCustomSize");
    }

    public String deny() {
        return bundle.getString("deny");
    }

    public String visualSignatureImageChooser() {
        return bundle.getString("visualSignatureImageChooser");
    }

    public String jCheckBoxVisualSignatureCustomText() {
        return bundle.getString("jCheckBoxVisualSignatureCustomText");
    }

    public String insertVisualSignature() {
        return bundle.getString("insertVisualSignature");
    }

    public String englishSignatureFieldLabelText() {
        return bundle.getString("englishSignatureFieldLabelText");
    }

    public String minimalistSignatureFieldLabelText() {
        return bundle.getString("minimalistSignatureFieldLabelText");
    }
}
