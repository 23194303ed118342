package com.brisarex.msgfw.qsignentity.DortaraInterface;

import com.brisarex.crypto.certificatePath.CertificatePathValidation;

import java.util.List;

/**
 * Outcome of a certificate path request made through the service API: the result code, the
 * paths found (for OK) and a description of the outcome.
 */
public class CreateCertificatePathServiceResult {

    /**
     * The paths are meaningful only with OK; for the other codes, read the description.
     */
    public enum Result { OK, CERTIFICATE_PATH_NOT_FOUND, BAD_CERTIFICATE_STRUCTURE, DATABASE_ERROR, ERROR }

    private final Result result;
    private final List<CertificatePathValidation> paths;
    private final String description;

    /**
     * The list is stored as given, without a copy, and may be null.
     */
    public CreateCertificatePathServiceResult(Result result, List<CertificatePathValidation> paths, String description) {
        this.result = result;
        this.paths = paths;
        this.description = description;
    }

    public Result getResult() {
        return result;
    }

    public List<CertificatePathValidation> getPaths() {
        return paths;
    }

    public String getDescription() {
        return description;
    }
}
