/*
 * Returns assorted localized signature texts, including notifications, from
 * "strings.security.Signature", resolved once for the default locale.
 */
package app.security.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

/**
 * Common signature strings.
 */
public class SignatureStrings extends LocalizedStrings {

    public SignatureStrings() {
        super(ResourceBundle.getBundle("strings.security.Signature", Locale.getDefault()));
    }

    /**
     * The notification keys carry a "notification_" prefix, which the method names fold into camel
     * case.
     */
    public String notificationSignVerifiedToSystemTime() {
        return bundle.getString("notification_signVerifiedToSystemTime");  //NON-NLS
    }

    public String notificationXmlFormNotFound() {
        return bundle.getString("notification_xmlFormNotFound");  //NON-NLS
    }

    /**
     * The key is the upper-case "ISSUER", so a lower-case "issuer" entry in the properties file
     * would not be found.
     */
    public String issuerText() {
        return bundle.getString("ISSUER");  //NON-NLS
    }

    public String signaturesStatusText() {
        return bundle.getString("signaturesStatusText");  //NON-NLS
    }

    public String timeNotFromTimestamp() {
        return bundle.getString("timeNotFromTimestamp");
    }
}
