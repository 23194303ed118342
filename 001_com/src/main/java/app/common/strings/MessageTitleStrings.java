/*
 * Supplies localized titles for message dialogs from "strings.common.MessageTitle". Each getter
 * reads one key from the bundle resolved at construction, and a missing key throws
 * MissingResourceException.
 */
package app.common.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

public class MessageTitleStrings extends LocalizedStrings {

    public MessageTitleStrings() {
        super(ResourceBundle.getBundle("strings.common.MessageTitle", Locale.getDefault()));
    }

    public String error() {
        return bundle.getString("error");
    }

    public String ok() {
        return bundle.getString("ok");
    }

    public String information() {
        return bundle.getString("information");
    }

    public String warning() {
        return bundle.getString("warning");
    }

    public String confirmation() {
        return bundle.getString("confirmation");
    }
}
