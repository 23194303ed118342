/*
 * Holds one certificate together with the result of checking it: its status, where revocation data
 * came from (CRL or OCSP), the revocation date and reason, and whether a trusted list vouches for
 * it. The constructor sets the status to VALID or EXPIRED from the validity period at the
 * validation date. Later apply and mark calls can only make the status more severe, through
 * raiseStatus. The revocation source records whichever apply call ran last. Trust marking is
 * separate from the status, so a trusted certificate can still be revoked or expired.
 */
package com.brisarex.crypto.certificatePath;

import com.brisarex.dortara.x509.CrlHolder;
import com.brisarex.dortara.x509.CertificateHolder;
import ocsp.OcspResponse;

import com.brisarex.dortara.web.common.CertificateStatusEnum;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CRLEntryHolder;

public class CertificateAndRevInfo {
    
    private Logger logger = LogManager.getLogger(CertificateAndRevInfo.class);

    public enum RevocationSourceEnum {
        NONE, CRL, OCSP
    }

    private final CertificateHolder certificateHolder;
    /**
     * This stays NONE until one of the apply methods records CRL or OCSP.
     */
    private RevocationSourceEnum revocationSource = RevocationSourceEnum.NONE;
    private CrlHolder crlHolder;
    private OcspResponse ocspResponse;
    private CertificateStatusEnum certificateStatus;
    private Date revocationDate;
    private CRLReason revocationReason;
    private String trustedListIdentifier = null;
    private boolean isTrustCertificate = false;

    public CertificateAndRevInfo(CertificateHolder certificate, Date validationDate) throws IOException {

        this.certificateHolder = certificate;

        // With no validation date, the validity period is checked against the current time.
        if (validationDate == null) {
            validationDate = new Date();
        }

        raiseStatus(certificate.toX509CertificateHolder().isValidOn(validationDate) ? CertificateStatusEnum.VALID : CertificateStatusEnum.EXPIRED);

    }

    public CertificateHolder getCertificateHolder() {
        return certificateHolder;
    }

    public CrlHolder getCrlHolder() {
        return crlHolder;
    }

    public OcspResponse getOcspResponse() {
        return ocspResponse;
    }

    /**
     * Any status other than VALID gives false, including the two incomplete-validation statuses.
     */
    public boolean isValid() {
        return certificateStatus == CertificateStatusEnum.VALID;
    }

    public CertificateStatusEnum getCertificateStatus() {
        return certificateStatus;
    }

    public Date getRevocationDate() {
        return revocationDate;
    }

    public RevocationSourceEnum getRevocationSource() {
        return revocationSource;
    }

    /**
     * states is certificate trusted => without further validation.
     * it could be that it has a revoked status
     *
     * @return true if the certificate was marked as trusted through a trusted list
     */
    public boolean isTrustCertificate() {
        return isTrustCertificate;
    }

    public String getTrustedListIdentifier() {
        return trustedListIdentifier;
    }

    /**
     * marks that certificate is in a list and accepted
     *
     * @param trustedListIdentifier identifier in where I can find certificate
     */
    public void markTrustedList(String trustedListIdentifier) {
        this.isTrustCertificate = true;
        this.trustedListIdentifier = trustedListIdentifier;
    }

    public void markInvalidSignature() {
        raiseStatus(CertificateStatusEnum.INVALID_SIGNATURE);
    }

    /**
     * The status comes from the caller. A VALID passed here never lowers a status that is already
     * more severe.
     */
    public void applyCrlResult(CrlHolder crlHolder, CertificateStatusEnum status) {
        this.crlHolder = crlHolder;
        raiseStatus(status);
        this.revocationSource = RevocationSourceEnum.CRL;
    }

    public void applyCrlEntry(X509CRLEntryHolder entryHolder) {
        raiseStatus(CertificateStatusEnum.REVOKED);
        this.revocationDate = entryHolder.getRevocationDate();
        try {
            // The reason code is optional. If reading it fails, the failure is logged at debug
            // level and the reason stays unset. The REVOKED status and the date are already
            // recorded by then.
            Extension extension = entryHolder.getExtension(Extension.reasonCode);
            if (extension != null) {
                this.revocationReason = CRLReason.getInstance(extension.getParsedValue());
            }
        } catch (Exception e) {
            logger.debug("Could not read CRLReason from CRL", e);
        }
        this.revocationSource = RevocationSourceEnum.CRL;
    }

    public void applyOcspResult(OcspResponse ocspResponse, CertificateStatusEnum status) {
        this.ocspResponse = ocspResponse;
        raiseStatus(status);
        this.revocationSource = RevocationSourceEnum.OCSP;
    }

    /**
     * Date and reason are taken as supplied by the caller, so they are not parsed from the
     * response here.
     */
    public void applyOcspRevocation(OcspResponse ocspResponse, Date revocationDate, CRLReason revocationReason) {
        raiseStatus(CertificateStatusEnum.REVOKED);
        this.revocationDate = revocationDate;
        this.revocationReason = revocationReason;
        this.ocspResponse = ocspResponse;
        this.revocationSource = RevocationSourceEnum.OCSP;
    }

    // statuses are ordered by severity; only a more severe status replaces the current one
    private void raiseStatus(CertificateStatusEnum status) {
        // The first status is taken as it is. The comparison below then finds equal indexes and
        // changes nothing.
        if (this.certificateStatus == null) {
            this.certificateStatus = status;
        }
        // Severity rises from VALID to INVALID_SIGNATURE. For example, a current EXPIRED (index 4)
        // is not replaced by a new REVOKED (index 3).
        List<CertificateStatusEnum> statuesSorted = Arrays.asList(CertificateStatusEnum.VALID, //
                CertificateStatusEnum.INCOMPLETE_VALIDATION, //
                CertificateStatusEnum.INCOMPLETE_AUTOMATIC_VALIDATION, //
                CertificateStatusEnum.REVOKED, //
                CertificateStatusEnum.EXPIRED, //
                CertificateStatusEnum.INVALID_SIGNATURE);

        // A status missing from this list gets index -1, so it never replaces a listed status. A
        // listed status always replaces an unlisted current one.
        int indexOfNewStatus = statuesSorted.indexOf(status);
        int indexOfCurrentStatus = statuesSorted.indexOf(certificateStatus);
        if (indexOfNewStatus > indexOfCurrentStatus) {
            certificateStatus = statuesSorted.get(indexOfNewStatus);
        }
    }

    @Override
    public String toString() {
        return "CertificateAndRevInfo{" +
                "certificateHolder=" + certificateHolder.toString() +
                ", crlHolder=" + crlHolder +
                ", certificateStatus=" + certificateStatus +
                ", revocationDate=" + revocationDate +
                ", trustedListIdentifier=" + trustedListIdentifier +
                ", isTrustCertificate=" + isTrustCertificate +
                '}';
    }
}
