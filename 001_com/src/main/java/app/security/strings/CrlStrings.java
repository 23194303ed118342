/*
 * Reads the two localized export captions, one for CRL and one for OCSP, from
 * "strings.security.Crl", loaded for the default locale at construction.
 */
package app.security.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

/**
 * Strings related to ocsp/crl.
 */
public class CrlStrings extends LocalizedStrings {

    public CrlStrings() {
        super(ResourceBundle.getBundle("strings.security.Crl", Locale.getDefault()));
    }

    public String exportCrl() {
        return bundle.getString("exportCrl");
    }

    public String exportOcsp() {
        return bundle.getString("exportOcsp");
    }
}
