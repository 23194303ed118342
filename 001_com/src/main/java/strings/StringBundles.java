package strings;

import app.ui.LocalizedStrings;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Message texts of the table components, read from the application's Info bundle.
 */
public class StringBundles {

  /**
   * Built once at class load with the default locale; a later Locale.setDefault does not change
   * it.
   */
  public static InfoStrings infoStrings = new InfoStrings();

  public static class InfoStrings extends LocalizedStrings {

    public InfoStrings() {
      // getBundle throws MissingResourceException when the bundle is missing, which fails class
      // initialisation.
      super(ResourceBundle.getBundle("strings.application.Info", Locale.getDefault()));
    }

    public String itemNotFound() {
      return bundle.getString("itemNotFound");
    }

    public String noItemsSelected() {
      return bundle.getString("noItemsSelected");
    }

    public String removeConfirmation() {
      return bundle.getString("removeConfirmation");
    }
  }
}
