/*
 * Fetches localized warning texts from "strings.security.Warnings", loaded once for the default
 * locale at construction. Keys come in two styles: upper snake case such as
 * "INVALID_SCHEMA_DIGEST" and lower snake case such as "missing_crl". Each method maps its key by
 * hand, and because getString compares keys exactly, every properties file must keep each key's
 * case. No getter formats or caches anything, and a missing key throws MissingResourceException at
 * call time.
 */
package app.security.strings;

import java.util.Locale;
import java.util.ResourceBundle;

import app.ui.LocalizedStrings;

public class WarningsStrings extends LocalizedStrings {

    /**
     * The bundle is chosen from Locale.getDefault() only here, so an instance keeps using it after
     * the default locale changes.
     */
    public WarningsStrings() {
        super(ResourceBundle.getBundle("strings.security.Warnings", Locale.getDefault()));
    }

    public String invalidSchemaDigest() {
        return bundle.getString("INVALID_SCHEMA_DIGEST");  //NON-NLS
    }

    public String couldNotFindTransformation() {
        return bundle.getString("COULD_NOT_FIND_TRANSFORMATION");  //NON-NLS
    }

    /**
     * The two xades_ keys are lower case with a prefix, which the method names turn into "xades".
     */
    public String xadesInvalidReference() {
        return bundle.getString("xades_invalid_reference");  //NON-NLS
    }

    public String signedDocumentContentValidationInvalid() {
        return bundle.getString("SIGNED_DOCUMENT_CONTENT_VALIDATION_INVALID");  //NON-NLS
    }

    public String noSignaturePolicyUsedForSignatureValidation() {
        return bundle.getString("NO_SIGNATURE_POLICY_USED_FOR_SIGNATURE_VALIDATION");  //NON-NLS
    }

    /**
     * This key is lower snake case, although other path warnings such as
     * CERTIFICATE_PATH_IS_NOT_CREATED are upper case.
     */
    public String certificatePathContainsExpiredCertificate() {
        return bundle.getString("certificate_path_contains_expired_certificate");
    }

    public String signatureDoesnotComplyToSpecifiedSignerSignaturePolicy() {
        return bundle.getString("SIGNATURE_DOESNOT_COMPLY_TO_SPECIFIED_SIGNER_SIGNATURE_POLICY");  //NON-NLS
    }

    public String noChanceToDownloadCrl() {
        return bundle.getString("no_chance_to_download_crl");  //NON-NLS
    }

    public String missingCrl() {
        return bundle.getString("missing_crl");  //NON-NLS
    }

    public String couldNotFindSchema() {
        return bundle.getString("COULD_NOT_FIND_SCHEMA");  //NON-NLS
    }

    public String certificatePathDoesNotContainTrustedCertificate() {
        return bundle.getString("CERTIFICATE_PATH_DOES_NOT_CONTAIN_TRUSTED_CERTIFICATE");  //NON-NLS
    }

    public String signatureValueIsInvalid() {
        return bundle.getString("SIGNATURE_VALUE_IS_INVALID");  //NON-NLS
    }

    /**
     * Lower case like missing_crl and no_chance_to_download_crl; the case cannot be normalised
     * without editing every properties file.
     */
    public String skTrustedListUnknown() {
        return bundle.getString("sk_trusted_list_unknown");  //NON-NLS
    }

    public String signerSignaturePolicyIsNotTrusted() {
        return bundle.getString("SIGNER_SIGNATURE_POLICY_IS_NOT_TRUSTED");  //NON-NLS
    }

    public String notTrustedSchemaIsUsed() {
        return bundle.getString("NOT_TRUSTED_SCHEMA_IS_USED");  //NON-NLS
    }

    public String certificatePathIsNotCreated() {
        return bundle.getString("CERTIFICATE_PATH_IS_NOT_CREATED");  //NON-NLS
    }

    public String invalidTransformationDigest() {
        return bundle.getString("INVALID_TRANSFORMATION_DIGEST");  //NON-NLS
    }

    public String xadesInvalidSignatureHash() {
        return bundle.getString("xades_invalid_signature_hash");  //NON-NLS
    }

    public String notSupportedAlgorithm() {
        return bundle.getString("not_supported_algorithm");  //NON-NLS
    }

    public String signatureIntegrityIsTampered() {
        return bundle.getString("SIGNATURE_INTEGRITY_IS_TAMPERED");  //NON-NLS
    }

    public String notTrustedTransformationIsUsed() {
        return bundle.getString("NOT_TRUSTED_TRANSFORMATION_IS_USED");  //NON-NLS
    }

    public String verifierSignaturePolicyIsNotTrusted() {
        return bundle.getString("VERIFIER_SIGNATURE_POLICY_IS_NOT_TRUSTED");  //NON-NLS
    }

    public String notAllEidastslActual() {
        return bundle.getString("not_all_eidastsl_actual");  //NON-NLS
    }

    /**
     * This is a distinct upper-case key in this bundle, separate from the incompleteValidation
     * getters of the status classes.
     */
    public String incompleteValidation() {
        return bundle.getString("INCOMPLETE_VALIDATION");  //NON-NLS
    }

    public String documentNotReadOnly() {
        return bundle.getString("DOCUMENT_NOT_READ_ONLY");  //NON-NLS
    }
}
