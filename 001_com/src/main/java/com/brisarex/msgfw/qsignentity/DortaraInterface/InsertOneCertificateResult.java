package com.brisarex.msgfw.qsignentity.DortaraInterface;

/**
 * Outcome of storing one certificate: the status, the database id of the stored certificate (null
 * unless saved) and a detail text.
 */
public class InsertOneCertificateResult {

    /**
     * Only CERTIFICATE_SAVED comes with an id, and even then the id can be null; the other
     * statuses carry the failure detail.
     */
    public enum Status { CERTIFICATE_SAVED, BAD_CERTIFICATE_STRUCTURE, DATABASE_ERROR, ERROR }

    private final Status status;
    private final Integer certificateId;
    private final String detail;

    public InsertOneCertificateResult(Status status, Integer certificateId, String detail) {
        this.status = status;
        this.certificateId = certificateId;
        this.detail = detail;
    }

    public Status getStatus() {
        return status;
    }

    public Integer getCertificateId() {
        return certificateId;
    }

    public String getDetail() {
        return detail;
    }
}
