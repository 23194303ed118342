/*
 * Returns localized texts for signing and saving from the strings.application.SignatureAction
 * bundle. The bundle is resolved once for the default locale, and each getter reads one key from
 * it.
 */
package app.bundles;

import app.ui.LocalizedStrings;
import java.util.Locale;
import java.util.ResourceBundle;

public class SignatureActionBundle extends LocalizedStrings {
    public SignatureActionBundle() {
        super(ResourceBundle.getBundle("strings.application.SignatureAction", Locale.getDefault()));
    }
    public String signedDocumentSavedTo() {
        return bundle.getString("signedDocumentSavedTo");
    }
    public String sign() {
        return bundle.getString("sign");
    }
    public String addSignature() {
        return bundle.getString("addSignature");
    }
    public String saveDocumentAs() {
        return bundle.getString("saveDocumentAs");
    }
    /**
     * Text is returned as stored; whatever the caller shows it with gets it unformatted.
     */
    public String saveSignedDocumentAsText() {
        return bundle.getString("saveSignedDocumentAsText");
    }
}
