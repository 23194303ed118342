/*
 * Validates a certificate chain by wrapping each certificate in a CertificateAndRevInfo, whose
 * status starts from validity at the validation time. Callers then record revocation and trust
 * results on those entries, and validate turns them into one path status. validate checks in a
 * fixed order: first a revoked or bad-signature certificate, then the lack of any trusted
 * certificate (both of these terminate the path), then the conditions that need automatic
 * validation, then incomplete validation, and otherwise Valid. Index 0 is the end certificate, and
 * each following entry is its issuer.
 */
package com.brisarex.crypto.certificatePath;

import com.brisarex.dortara.x509.CertificateHolder;

import com.brisarex.dortara.web.common.CertificateStatusEnum;
import com.google.common.base.Joiner;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

public class CertificatePathValidation {
    private final List<CertificateAndRevInfo> revInfos; // 0 is the end certificate, each next entry is its issuer
    private final Date validationTime;
    private CertificatePathStatus status;
    private boolean terminated;

    public CertificatePathValidation(Date validationTime, List<CertificateHolder> certificates) throws IOException {
        this.validationTime = validationTime;
        this.terminated = false;
        // The status stays IncompleteValidation until validate runs.
        this.status = CertificatePathStatus.IncompleteValidation;
        this.revInfos = new LinkedList<>();

        for (CertificateHolder certificate : certificates) {
            CertificateAndRevInfo revInfo = new CertificateAndRevInfo(certificate, validationTime);
            revInfos.add(revInfo);
        }
    }

    public void validate(VerifySourceTypeEnum verifySourceTypeEnum, Date idDate) {
        Date today = new Date();
        // This scan covers every entry, including those above the trusted certificate.
        Optional<CertificateAndRevInfo> invalidCert = revInfos.stream().filter(p -> p.getCertificateStatus() == CertificateStatusEnum.INVALID_SIGNATURE
                || p.getCertificateStatus() == CertificateStatusEnum.REVOKED).findAny();

        if (invalidCert.isPresent()) {
            this.status = CertificatePathStatus.InvalidCertificate;
            this.terminated = true;
            return;
        }

        if (!hasTrustedCertificate()) {
            status = CertificatePathStatus.InvalidTrustPoint;
            this.terminated = true;
            return;
        }

        // The two checks below inspect only entries that come before the first trusted
        // certificate. A non-terminal result leaves terminated unchanged.
        if (needsAutomaticValidation(idDate, today, verifySourceTypeEnum)) {
            status = CertificatePathStatus.IncompleteAutomaticValidation;
            return;
        }

        if (hasIncompleteValidation()) {
            status = CertificatePathStatus.IncompleteValidation;
            return;
        }
        status = CertificatePathStatus.Valid;
    }

    public boolean hasTrustedCertificate() {
        return revInfos.stream().filter(CertificateAndRevInfo::isTrustCertificate).findAny().isPresent();
    }

    private boolean needsAutomaticValidation(Date idDate, Date today, VerifySourceTypeEnum verifySourceTypeEnum) {
        for (CertificateAndRevInfo revInfo : revInfos) {

            // Entries from the first trusted certificate upward are not inspected.
            if (revInfo.isTrustCertificate()) break;

            if (revInfo.getCertificateStatus() == CertificateStatusEnum.INCOMPLETE_AUTOMATIC_VALIDATION) {
                return true;
            }

            if (revInfo.getCertificateStatus() == CertificateStatusEnum.EXPIRED) {
                return true;
            }

            Date notAfter = revInfo.getCertificateHolder().getEndDate().getDate(); // certificate expiration

            // An idDate later than the certificate's expiry needs automatic validation.
            if (idDate != null && idDate.after(notAfter)) {
                return true;
            }

            // A certificate without the OCSP no-check extension that carries a revocation date
            // needs automatic validation.
            if (revInfo.getCertificateHolder().toX509CertificateHolder().getExtension(org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers.id_pkix_ocsp_nocheck) == null) {
                if (revInfo.getRevocationDate() != null) {
                    return true;
                }
            }

			if (revInfo.getCrlHolder() != null) {
				Date crlThisUpdate = revInfo.getCrlHolder().getThisUpdate().getDate();

                // the certificate has expired since and the CRL is older than the validation time
                if (today.after(notAfter) && crlThisUpdate.before(validationTime) && validationTime.before(notAfter)) {
                    // This case applies only when no idDate was given. Example: the CRL was issued
                    // before the validation time, and the certificate was valid at that time but
                    // has expired by today.
                    if (idDate == null) {
					return true;
				}
			}
			}
                if (revInfo.getRevocationDate() != null) {
                    // For timestamp sources, any recorded revocation date needs automatic
                    // validation, even for certificates with the no-check extension.
                    if (verifySourceTypeEnum == VerifySourceTypeEnum.Timestamp) {
                        return true;
                    }
                }
            }
            return false;
    }

    /**
     * Like the check above, this stops at the first trusted certificate.
     */
    private boolean hasIncompleteValidation() {
        for (CertificateAndRevInfo revInfo : revInfos) {
            if (revInfo.isTrustCertificate()) break;
            if (revInfo.getCertificateStatus() == CertificateStatusEnum.INCOMPLETE_VALIDATION) {
                return true;
            }
        }
        return false;
    }

    public CertificatePathStatus getStatus() {
        return status;
    }

    public List<CertificateAndRevInfo> getRevInfos() {
        return revInfos;
    }

    public List<CertificateHolder> getCertificates() {
        List<CertificateHolder> certificages = new LinkedList<>();
        for (CertificateAndRevInfo cai : revInfos) {
            certificages.add(cai.getCertificateHolder());
        }
        return certificages;
    }

    /**
     * Unlike getFirstInfo, this throws IndexOutOfBoundsException on an empty path instead of
     * returning null.
     */
    public CertificateAndRevInfo getLastInfo() {
        return this.revInfos.get(this.revInfos.size() - 1);
    }

    public CertificateAndRevInfo getFirstInfo() {
        if (this.revInfos.isEmpty()) {
            return null;
        }
        return this.revInfos.get(0);
    }

    public boolean isTerminated() {
        return terminated;
    }

    public Date getValidationTime() {
        return validationTime;
    }

    /**
     * Returns the next entry as the issuer. The last entry counts as its own issuer only when it
     * is self-signed, and otherwise this throws. Example: with 3 entries, index 1 gives entry 2,
     * and index 2 gives entry 2 only if it is self-signed.
     */
    public CertificateHolder getIssuerAt(int index) {
        List<CertificateAndRevInfo> certs = getRevInfos();
        if (index < 0 || index > certs.size() - 1) {
            throw new IllegalArgumentException("findForIndex " + index + " is out of range");
        }

        CertificateHolder issuer;
        if (index == certs.size() - 1) {
            issuer = certs.get(index).getCertificateHolder();
            if (!issuer.isSelfSigned()) {
                throw new RuntimeException("Could not find issuer for: " + issuer);
            }
        } else {
            issuer = certs.get(index + 1).getCertificateHolder();
        }

        return issuer;
    }

    /**
     * Returns -1 when no entry is marked trusted.
     */
    public int indexOfTrustCertificate() {
        for (int i = 0; i < this.revInfos.size(); i++) {
            if (this.revInfos.get(i).isTrustCertificate()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * This is true when any entry is self-signed, wherever it sits in the chain.
     */
    public boolean hasCaCertificate() {
        return revInfos.stream().filter(p -> p.getCertificateHolder().isSelfSigned()).findAny().isPresent();
    }

    public boolean hasStatus(CertificateStatusEnum statusEnum) {
        return revInfos.stream().filter(p -> p.getCertificateStatus() == statusEnum).findAny().isPresent();
    }

    @Override
    public String toString() {
        if (revInfos != null) {
            return Joiner.on("->").join(revInfos);
        }

        return super.toString();
    }
}
