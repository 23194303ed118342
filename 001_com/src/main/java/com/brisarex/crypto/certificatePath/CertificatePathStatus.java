package com.brisarex.crypto.certificatePath;

/**
 * Overall result of validating one certificate path.
 */
public enum CertificatePathStatus {
    Valid,
    IncompleteValidation,
    InvalidCertificate,
    InvalidTrustPoint,
    IncompleteAutomaticValidation
}
