/*
 * Supplies localized menu texts from the strings.application.TrayMenu resource family. The
 * constructor resolves the bundle for the default locale, and each getter returns the string under
 * one key equal to its own name. Because lookups happen per call, a missing key only fails the
 * getter that asks for it.
 */
package app.bundles;

import app.ui.LocalizedStrings;
import java.util.Locale;
import java.util.ResourceBundle;

public class TrayMenuBundle extends LocalizedStrings {
    public TrayMenuBundle() {
        super(ResourceBundle.getBundle("strings.application.TrayMenu", Locale.getDefault()));
    }

    public String crlList() {
        return bundle.getString("crlList");
    }

    public String settings() {
        return bundle.getString("settings");
    }

    public String multipleSign() {
        return bundle.getString("multipleSign");
    }

    public String slovenskoSk() {
        return bundle.getString("slovenskoSk");
    }

    public String about() {
        return bundle.getString("about");
    }

    public String openWindow() {
        return bundle.getString("openWindow");
    }

    public String integritySign() {
        return bundle.getString("integritySign");
    }

    public String certificateList() {
        return bundle.getString("certificateList");
    }

    public String batchSign() {
        return bundle.getString("batchSign");
    }

    /**
     * Despite the get prefix, this is a plain string getter reading key getLauncher, like the
     * other members here.
     */
    public String getLauncher() {
        return bundle.getString("getLauncher");
    }
}
