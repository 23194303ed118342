/*
 * Gives localized button captions from "strings.common.Button", loaded once for the default locale
 * at construction. Each getter returns the text for one fixed key and throws
 * MissingResourceException if the key is absent.
 */
package app.common.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

public class ButtonStrings extends LocalizedStrings {

    public ButtonStrings() {
        super(ResourceBundle.getBundle("strings.common.Button", Locale.getDefault()));
    }

    public String choose() {
        return bundle.getString("choose");  //NON-NLS
    }

    public String selectOption() {
        return bundle.getString("selectOption");
    }

    public String exit() {
        return bundle.getString("exit");
    }

    public String yes() {
        return bundle.getString("yes");
    }

    public String activate() {
        return bundle.getString("activate");  //NON-NLS
    }

    public String back() {
        return bundle.getString("back");
    }

    public String next() {
        return bundle.getString("next");
    }

    public String cancelSign() {
        return bundle.getString("cancelSign");  //NON-NLS
    }

    /**
     * MessageTitleStrings also has an ok() that reads key "ok", but from its own bundle, so the
     * two can hold different texts.
     */
    public String ok() {
        return bundle.getString("ok");
    }

    public String no() {
        return bundle.getString("no");
    }

    public String close() {
        return bundle.getString("close");
    }

    public String cancel() {
        return bundle.getString("cancel");
    }

    public String cancelLoginText() {
        return bundle.getString("cancelLoginText");
    }

    /**
     * Pairs with ActionStrings.primaryButtonText, which is stored in the Action bundle instead.
     */
    public String secondaryButtonText() {
        return bundle.getString("secondaryButtonText");
    }
}
