/*
 * Returns localized attribute labels, such as organization, validity dates and time, from
 * "strings.security.CommonSecurityAttribute", resolved once for the default locale. Each getter is
 * a single key lookup.
 */
package app.security.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

/**
 * Strings related to common security attributes.
 */
public class CommonSecurityAttributeStrings extends LocalizedStrings {

    public CommonSecurityAttributeStrings() {
        super(ResourceBundle.getBundle("strings.security.CommonSecurityAttribute", Locale.getDefault()));
    }

    public String organization() {
        return bundle.getString("organization");
    }

    public String time() {
        return bundle.getString("time");
    }

    /**
     * serialNumber, issuer and subject repeat keys found in the Certificate bundle, and editing a
     * translation in one bundle does not change the other.
     */
    public String serialNumber() {
        return bundle.getString("serialNumber");  //NON-NLS
    }

    public String issuer() {
        return bundle.getString("issuer");  //NON-NLS
    }

    public String subject() {
        return bundle.getString("subject");
    }

    public String validTo() {
        return bundle.getString("validTo");  //NON-NLS
    }

    public String validFrom() {
        return bundle.getString("validFrom");  //NON-NLS
    }

    public String dateTitle() {
        return bundle.getString("dateTitle");
    }
}
