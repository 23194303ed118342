/*
 * Maps result conditions of a signing service to localized text from the
 * strings.application.SignServiceResult resource family. The constructor loads the bundle for the
 * default locale. Each getter converts its camelCase name into an upper-case underscore key by
 * hand and returns the stored string. A key absent from every resolved file surfaces as
 * MissingResourceException when its getter runs.
 */
package app.bundles;

import app.ui.LocalizedStrings;
import java.util.Locale;
import java.util.ResourceBundle;

public class SignServiceResultBundle extends LocalizedStrings {
    public SignServiceResultBundle() {
        // The bundle is resolved here once; a missing SignServiceResult family makes construction
        // itself throw MissingResourceException.
        super(ResourceBundle.getBundle("strings.application.SignServiceResult", Locale.getDefault()));
    }
    public String errorUnableToFindSignaturePolicy() {
        // Keys here are upper-case with underscores, unlike the getters, so each literal is
        // written out by hand; for example errorInvalidPin reads ERROR_INVALID_PIN.
        return bundle.getString("ERROR_UNABLE_TO_FIND_SIGNATURE_POLICY");
    }
    public String errorDatabase() {
        return bundle.getString("ERROR_DATABASE");
    }
    public String errorUnableToFindPrivateKey() {
        return bundle.getString("ERROR_UNABLE_TO_FIND_PRIVATE_KEY");
    }
    public String errorInvalidParameters() {
        return bundle.getString("ERROR_INVALID_PARAMETERS");
    }
    public String errorSignatureTypeNotSupported() {
        return bundle.getString("ERROR_SIGNATURE_TYPE_NOT_SUPPORTED");
    }
    public String errorProcessCanceled() {
        return bundle.getString("ERROR_PROCESS_CANCELED");
    }
    public String errorInvalidPin() {
        return bundle.getString("ERROR_INVALID_PIN");
    }
    public String errorUnableDownloadTs() {
        return bundle.getString("ERROR_UNABLE_DOWNLOAD_TS");
    }
    public String errorPinLocked() {
        return bundle.getString("ERROR_PIN_LOCKED");
    }
    public String errorQmobile() {
        return bundle.getString("ERROR_QMOBILE");
    }
    public String errorUnableToFindSlot() {
        return bundle.getString("ERROR_UNABLE_TO_FIND_SLOT");
    }
    public String errorUnableToFindSigningCertificate() {
        return bundle.getString("ERROR_UNABLE_TO_FIND_SIGNING_CERTIFICATE");
    }
    public String errorInvalidDocumentFormat() {
        return bundle.getString("ERROR_INVALID_DOCUMENT_FORMAT");
    }
    public String errorDeviceDriverError() {
        return bundle.getString("ERROR_DEVICE_DRIVER_ERROR");
    }
    public String errorInvalidCertificate() {
        return bundle.getString("ERROR_INVALID_CERTIFICATE");
    }
    /**
     * SERVICE_IS_NOT_INIT is the only key in this bundle without the ERROR_ prefix, and its getter
     * name matches that.
     */
    public String serviceIsNotInit() {
        return bundle.getString("SERVICE_IS_NOT_INIT");
    }
    public String errorUnableToFindXsltOrXsd() {
        return bundle.getString("ERROR_UNABLE_TO_FIND_XSLT_OR_XSD");
    }
    public String errorXmlIsNotValidAccordingToSchema() {
        return bundle.getString("ERROR_XML_IS_NOT_VALID_ACCORDING_TO_SCHEMA");
    }
}
