/*
 * Supplies the localized short and long names of certificate types, plus title and label texts,
 * from "strings.security.CertificateType". The bundle is resolved once for the default locale at
 * construction, and every getter reads one literal key. Type names come in pairs whose keys share
 * a prefix and end in ".short" or ".long", so adding a type means adding both keys to every
 * properties file.
 */
package app.security.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

/**
 * Strings related to certificate type.
 */
public class CertificateTypeStrings extends LocalizedStrings {

    public CertificateTypeStrings() {
        super(ResourceBundle.getBundle("strings.security.CertificateType", Locale.getDefault()));
    }

    /**
     * The dots are ordinary characters in the key. ResourceBundle does no nesting, so
     * "system.qualified.short" is looked up as one whole string.
     */
    public String systemQualifiedShort() {
        return bundle.getString("system.qualified.short");  //NON-NLS
    }

    public String systemLong() {
        return bundle.getString("system.long");  //NON-NLS
    }

    public String endUserQualifiedShort() {
        return bundle.getString("endUser.qualified.short");  //NON-NLS
    }

    /**
     * "ca.short" and "rootCa.short" are separate keys, and neither falls back to the other.
     */
    public String caShort() {
        return bundle.getString("ca.short");  //NON-NLS
    }

    public String mandateLong() {
        return bundle.getString("mandate.long");  //NON-NLS
    }

    public String rootCaLong() {
        return bundle.getString("rootCa.long");  //NON-NLS
    }

    public String endUserQualifiedLong() {
        return bundle.getString("endUser.qualified.long");  //NON-NLS
    }

    public String rootCaShort() {
        return bundle.getString("rootCa.short");  //NON-NLS
    }

    public String mandateShort() {
        return bundle.getString("mandate.short");  //NON-NLS
    }

    public String endUserLong() {
        return bundle.getString("endUser.long");  //NON-NLS
    }

    public String endUserShort() {
        return bundle.getString("endUser.short");  //NON-NLS
    }

    public String caLong() {
        return bundle.getString("ca.long");  //NON-NLS
    }

    public String systemQualifiedLong() {
        return bundle.getString("system.qualified.long");  //NON-NLS
    }

    public String systemShort() {
        return bundle.getString("system.short");  //NON-NLS
    }

    /**
     * From here on each key equals its method name, "get" prefix included, and the keys come in
     * Title/Label pairs instead of the dotted form above.
     */
    public String getCaExpiredTitle() {
        return bundle.getString("getCaExpiredTitle");
    }

    public String getCaExpiredLabel() {
        return bundle.getString("getCaExpiredLabel");
    }

    public String getCaValidTitle() {
        return bundle.getString("getCaValidTitle");
    }

    public String getCaValidLabel() {
        return bundle.getString("getCaValidLabel");
    }

    public String getQualifiedRootTitle() {
        return bundle.getString("getQualifiedRootTitle");
    }

    public String getQualifiedRootLabel() {
        return bundle.getString("getQualifiedRootLabel");
    }

    public String getRootTitle() {
        return bundle.getString("getRootTitle");
    }

    public String getRootLabel() {
        return bundle.getString("getRootLabel");
    }

    public String getEndEntityTitle() {
        return bundle.getString("getEndEntityTitle");
    }

    public String getEndEntityLabel() {
        return bundle.getString("getEndEntityLabel");
    }
}
