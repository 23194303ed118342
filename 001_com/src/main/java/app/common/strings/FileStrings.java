/*
 * Looks up the localized "name" and "path" labels in the "strings.common.File" bundle, which is
 * loaded once for the default locale.
 */
package app.common.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

public class FileStrings extends LocalizedStrings {

    public FileStrings() {
        super(ResourceBundle.getBundle("strings.common.File", Locale.getDefault()));
    }

    public String name() {
        return bundle.getString("name");
    }

    public String path() {
        return bundle.getString("path");
    }
}
