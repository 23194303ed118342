/*
 * Supplies localized labels for common actions from the "strings.common.Action" bundle. The
 * constructor loads the bundle once and passes it to LocalizedStrings, and each getter looks up
 * one fixed key in the inherited bundle. A missing key therefore fails with
 * MissingResourceException when the getter is called, not when the object is built.
 */
package app.common.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

public class ActionStrings extends LocalizedStrings {

    /**
     * Locale.getDefault() is read only here, so a later change of the default locale does not
     * affect an existing instance. getBundle throws MissingResourceException if no bundle with
     * this base name exists.
     */
    public ActionStrings() {
        super(ResourceBundle.getBundle("strings.common.Action", Locale.getDefault()));
    }

    public String openFile() {
        return bundle.getString("openFile");
    }

    public String saveAs() {
        return bundle.getString("saveAs");  //NON-NLS
    }

    public String openDocument() {
        return bundle.getString("openDocument");  //NON-NLS
    }

    public String memoizeSelection() {
        return bundle.getString("memoizeSelection");  //NON-NLS
    }

    public String change() {
        return bundle.getString("change");
    }

    /**
     * The key is "continue_", not the method name, and importItem's key "importt" also differs
     * from its method name; renaming either method must leave its key as it is.
     */
    public String proceed() {
        return bundle.getString("continue_");  //NON-NLS
    }

    public String open() {
        return bundle.getString("open");  //NON-NLS
    }

    public String set() {
        return bundle.getString("set");  //NON-NLS
    }

    public String add() {
        return bundle.getString("add");  //NON-NLS
    }

    public String browse() {
        return bundle.getString("browse");  //NON-NLS
    }

    public String copy() {
        return bundle.getString("copy");
    }

    public String showDetails() {
        return bundle.getString("showDetails");
    }

    public String export() {
        return bundle.getString("export");  //NON-NLS
    }

    public String save() {
        return bundle.getString("save");  //NON-NLS
    }

    public String importItem() {
        return bundle.getString("importt");
    }

    public String remove() {
        return bundle.getString("remove");
    }

    public String selectDestinationDirectory() {
        return bundle.getString("selectDestinationDirectory");
    }

    public String primaryButtonText() {
        return bundle.getString("primaryButtonText");
    }
}
