/*
 * Returns localized display names for file-type filters, read from "strings.common.FileFilters",
 * where the bundle name is plural unlike the class name. The bundle is resolved once for the
 * default locale, and every getter is a plain key lookup.
 */
package app.common.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

public class FileFilterStrings extends LocalizedStrings {

    public FileFilterStrings() {
        super(ResourceBundle.getBundle("strings.common.FileFilters", Locale.getDefault()));
    }

    /**
     * The three document filter keys are "documentToSignFilterName_" followed by a variant, and
     * the method names drop the underscore, so search the properties files by key rather than by
     * method name.
     */
    public String documentToSignFilterNameUnsignedDocuments() {
        return bundle.getString("documentToSignFilterName_unsignedDocuments");  //NON-NLS
    }

    public String signPoliciesFileFilter() {
        return bundle.getString("signPoliciesFileFilter");
    }

    public String xmlFormsFileFilter() {
        return bundle.getString("xmlFormsFileFilter");
    }

    public String pemCertificatesFileFilter() {
        return bundle.getString("pemCertificatesFileFilter");
    }

    public String privacyKeyFileFilter() {
        return bundle.getString("privacyKeyFileFilter");  //NON-NLS
    }

    public String upvsFormsListFileFilter() {
        return bundle.getString("upvsFormsListFileFilter");  //NON-NLS
    }

    public String formsListFileFilter() {
        return bundle.getString("formsListFileFilter");  //NON-NLS
    }

    public String certificatesFilterName() {
        return bundle.getString("certificatesFilterName");  //NON-NLS
    }

    public String crlFilterName() {
        return bundle.getString("crlFilterName");
    }

    public String documentToSignFilterNameAllDocuments() {
        return bundle.getString("documentToSignFilterName_allDocuments");  //NON-NLS
    }

    public String documentToSignFilterNameSignedDocuments() {
        return bundle.getString("documentToSignFilterName_signedDocuments");  //NON-NLS
    }
}
