/*
 * Returns localized labels for certificate details, key-usage names and certificate-import actions
 * from "strings.security.Certificate". The bundle is loaded once per instance for the default
 * locale. Each getter reads one key and throws MissingResourceException if it is missing from the
 * bundle and its parents. Every key matches its method name exactly, including the lower-case "c"
 * in "cRLSign".
 */
package app.security.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

/**
 * Strings related to certificate.
 */
public class CertificateStrings extends LocalizedStrings {

    /**
     * Locale.getDefault() is sampled only here, so an instance keeps the bundle for the locale
     * that was current at construction even if the default changes later.
     */
    public CertificateStrings() {
        super(ResourceBundle.getBundle("strings.security.Certificate", Locale.getDefault()));
    }

    public String certificateRoute() {
        return bundle.getString("certificateRoute");  //NON-NLS
    }

    public String nonqualified() {
        return bundle.getString("nonqualified");  //NON-NLS
    }

    /**
     * issuer, subject and serialNumber also exist in CommonSecurityAttributeStrings under the same
     * keys but in another bundle, and callers get the text of whichever bundle they ask.
     */
    public String issuer() {
        return bundle.getString("issuer");  //NON-NLS
    }

    /**
     * Each of the nine key-usage labels, from this one to nonRepudiation, reads its own key, and
     * they are not kept together in this file.
     */
    public String keyCertSign() {
        return bundle.getString("keyCertSign");  //NON-NLS
    }

    public String defaultCertificates() {
        return bundle.getString("defaultCertificates");
    }

    public String digitalSignature() {
        return bundle.getString("digitalSignature");  //NON-NLS
    }

    public String subject() {
        return bundle.getString("subject");
    }

    public String dataEncipherment() {
        return bundle.getString("dataEncipherment");  //NON-NLS
    }

    public String ocspEntry() {
        return bundle.getString("ocspEntry");
    }

    public String cRLSign() {
        return bundle.getString("cRLSign");  //NON-NLS
    }

    public String notAfter() {
        return bundle.getString("notAfter");  //NON-NLS
    }

    public String certificateData() {
        return bundle.getString("certificateData");
    }

    public String keyEncipherment() {
        return bundle.getString("keyEncipherment");  //NON-NLS
    }

    public String certificateDetail() {
        return bundle.getString("certificateDetail");
    }

    public String keyAgreement() {
        return bundle.getString("keyAgreement");  //NON-NLS
    }

    public String addCertificateFromP12() {
        return bundle.getString("addCertificateFromP12");
    }

    public String addCertificateFromP11() {
        return bundle.getString("addCertificateFromP11");
    }

    public String encipherOnly() {
        return bundle.getString("encipherOnly");  //NON-NLS
    }

    public String certificate() {
        return bundle.getString("certificate");
    }

    public String exportCertificate() {
        return bundle.getString("exportCertificate");
    }

    public String serialNumber() {
        return bundle.getString("serialNumber");  //NON-NLS
    }

    public String signerCertificate() {
        return bundle.getString("signerCertificate");  //NON-NLS
    }

    public String qualified() {
        return bundle.getString("qualified");  //NON-NLS
    }

    public String decipherOnly() {
        return bundle.getString("decipherOnly");  //NON-NLS
    }

    public String certificateType() {
        return bundle.getString("certificateType");  //NON-NLS
    }

    public String crlEntry() {
        return bundle.getString("crlEntry");
    }

    public String addCertificateFromQMobile() {
        return bundle.getString("addCertificateFromQMobile");
    }

    public String addCertificateFromWinStore() {
        return bundle.getString("addCertificateFromWinStore");
    }

    public String nonRepudiation() {
        return bundle.getString("nonRepudiation");  //NON-NLS
    }

    public String date() {
        return bundle.getString("date");
    }

    /**
     * The "get" prefix is part of the key itself, so this returns the text stored under
     * "getDetailsLink".
     */
    public String getDetailsLink() {
        return bundle.getString("getDetailsLink");
    }
}
