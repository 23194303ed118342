/*
 * Holds one shared public static instance of each of the 13 security string classes, created in
 * declaration order when the class is first initialized. The first access to any field therefore
 * loads every bundle, and a missing bundle fails that initialization with
 * ExceptionInInitializerError. Each instance captures the default locale at that moment.
 */
package app.security.strings;

public class SecurityStringBundles {

    public static ErrorsStrings errors = new ErrorsStrings();
    public static CertificateTypeStrings certificateTypes = new CertificateTypeStrings();
    public static CertificateStrings certificate = new CertificateStrings();
    public static CrlStrings crl = new CrlStrings();
    public static DocumentProcessingStrings documentProcessing = new DocumentProcessingStrings();
    public static SignatureStrings signature = new SignatureStrings();
    public static WarningsStrings warnings = new WarningsStrings();
    public static CertificateStatusStrings certificateStatus = new CertificateStatusStrings();
    public static SignatureValidationStatusStrings signatureValidationStatus = new SignatureValidationStatusStrings();
    public static SignatureCredibilityStrings signatureCredibility = new SignatureCredibilityStrings();
    public static SignatureReasonStrings signatureReason = new SignatureReasonStrings();
    public static CommonSecurityAttributeStrings commonSecurityAttribute = new CommonSecurityAttributeStrings();
    public static PolicyStrings policy = new PolicyStrings();
}
