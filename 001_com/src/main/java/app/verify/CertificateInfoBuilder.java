/*
 * Builds the CertificateInfoV5 report entry for one certificate taken from the validation
 * diagnostic data. The constructor wraps the XmlCertificate and keeps only the first revocation
 * entry. It also sets up a parse of the certificate bytes that runs at most once and is shared by
 * the trusted-list fallback and buildInfo. buildInfo first runs the fallback lookup unless the
 * skip rule applies. It then fills the identifier, revocation, trust, status, subject and
 * qualified-certificate fields, copying certificate, CRL and OCSP bytes only for the detail kinds
 * the caller requested.
 */
package app.verify;

import com.brisarex.dortara.x509.CertificateHolder;

import com.brisarex.dortara.crypto.CertificateTypeChecker;

import app.validation.ValidationReports;

import com.brisarex.common.VerifyPhases;
import com.brisarex.dortara.web.common.CertificateStatusEnum;
import com.brisarex.dortara.web.common.ThreeStateEnum;
import com.brisarex.dortara.web.verify.RevocationSourceEnum;
import com.brisarex.dortara.web.verify.verifyV5.CertificateInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;
import com.google.common.base.Joiner;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import eu.europa.esig.dss.diagnostic.CertificateRevocationWrapper;
import eu.europa.esig.dss.diagnostic.CertificateWrapper;
import eu.europa.esig.dss.diagnostic.jaxb.XmlCertificate;
import eu.europa.esig.dss.diagnostic.jaxb.XmlTrustServiceProvider;
import eu.europa.esig.dss.enumerations.QCType;
import eu.europa.esig.dss.enumerations.RevocationType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.style.BCStrictStyle;

public class CertificateInfoBuilder extends VerificationBase<CertificateInfoV5> {

    private final static Logger logger = LogManager.getLogger(CertificateInfoBuilder.class);
    private final XmlCertificate certificate;
    private final CertificateWrapper wrapper;

    /**
     * First entry of the certificate's revocation data, or null when there is none; every use in
     * buildInfo checks for null first.
     */
    public final CertificateRevocationWrapper revocation;

    /**
     * Memoized parse of the DER bytes: the first get parses and later calls reuse the same holder,
     * so a parse failure surfaces on get rather than in the constructor.
     */
    public final Supplier<CertificateHolder> binaries;
    private final Date validationDate;

    public CertificateInfoBuilder(XmlCertificate certificate, ValidationReports context, List<VerifyDetailEnumV5> details, Date validationDate) {
        super(context, details);
        this.certificate = certificate;
        this.wrapper = new CertificateWrapper(certificate);
        this.binaries = Suppliers.memoize(() -> CertificateHolder.parse(wrapper.getBinaries()));
        this.validationDate = validationDate;

        List<CertificateRevocationWrapper> certificateRevocationData = wrapper.getCertificateRevocationData();
        if (certificateRevocationData.size() > 0) {
            revocation = certificateRevocationData.get(0);
        } else {
            revocation = null;
        }
    }

    public CertificateInfoV5 buildInfo() {
        final CertificateInfoV5 info = new CertificateInfoV5();

        // The fallback runs first so its trust answer and territory URL are known for the trust
        // and occurrence fields below; a trusted flag from either source counts as trusted.
        final TrustedListFallback.FallbackResult fallback = getFallbackResult();
        final boolean isTrusted = wrapper.isTrusted() || fallback.isTrusted();

        info.setIdentifier(wrapper.getId());

        if (this.details.contains(VerifyDetailEnumV5.CertificatePath)) {
            info.setCertificateValue(wrapper.getBinaries());
        }

        if (revocation == null) {
            info.setRevocationSource(RevocationSourceEnum.NONE);
        } else {
            // Only CRL and OCSP map to a source; any other revocation type makes buildInfo throw,
            // so the whole certificate entry fails.
            switch (revocation.getRevocationType()) {
                case CRL:
                    info.setRevocationSource(RevocationSourceEnum.CRL);
                    break;
                case OCSP:
                    info.setRevocationSource(RevocationSourceEnum.OCSP);
                    break;
                default:
                    throw new RuntimeException("neplatny zdroj revokacie");
            }
        }

        if (revocation != null) {
            info.setRevocationDate(revocation.getRevocationDate());
        }

        if (this.details.contains(VerifyDetailEnumV5.Crls) && revocation != null && revocation.getRevocationType().equals(RevocationType.CRL)) {
            info.setCrl(revocation.getBinaries());
        }

        if (this.details.contains(VerifyDetailEnumV5.Ocsp) && revocation != null && revocation.getRevocationType().equals(RevocationType.OCSP)) {
            info.setOcsp(revocation.getBinaries());
        }

        info.setExplicitlyTrusted(ThreeStateEnum.fromBoolean(isTrusted));

        if (info.getExplicitlyTrusted().getBooleanValue() && wrapper.getTrustServiceProviders().size() > 0) {
            // Joins the trusted-list ids of all trust service providers with semicolons, skipping
            // nulls; providers in lists A and B give "A;B".
            info.setTrustedListOccurence(Joiner.on(";").skipNulls().join(wrapper.getTrustServiceProviders().stream().map(t -> t.getTL().getId()).collect(Collectors.toList())));
        } else if (info.getExplicitlyTrusted().getBooleanValue() && fallback.getTerritoryUrl() != null) {
            // No trust service provider on the certificate: use the list found by the fallback lookup.
            info.setTrustedListOccurence(fallback.getTerritoryUrl());
        }

        // A null validation date means expiry is judged against the current time.
        Date date = validationDate != null ? validationDate : new Date();

        // Status is decided in this order: trust wins outright, then an invalid or broken
        // signature, then expiry, then revocation. For example, an untrusted certificate with a
        // valid signature whose notAfter precedes the date is EXPIRED even if its revocation entry
        // says good. A current certificate with no revocation entry is INCOMPLETE_VALIDATION.
        if (isTrusted) {
            info.setCertificateStatus(CertificateStatusEnum.VALID);
        } else if (wrapper.isSignatureValid() && wrapper.isSignatureIntact()) {
            if (wrapper.getNotAfter().before(date)) {
                info.setCertificateStatus(CertificateStatusEnum.EXPIRED);
            } else {
                if (revocation != null) {
                    if (revocation.getStatus().isGood()) {
                        info.setCertificateStatus(CertificateStatusEnum.VALID);
                    } else if (revocation.getStatus().isRevoked()) {
                        info.setCertificateStatus(CertificateStatusEnum.REVOKED);
                    } else {
                        // A revocation status that is neither good nor revoked leaves the
                        // automatic validation incomplete.
                        info.setCertificateStatus(CertificateStatusEnum.INCOMPLETE_AUTOMATIC_VALIDATION);
                    }
                } else {
                    info.setCertificateStatus(CertificateStatusEnum.INCOMPLETE_VALIDATION);
                }
            }
        } else {
            info.setCertificateStatus(CertificateStatusEnum.INVALID_SIGNATURE);
        }

        // The parsed certificate is read through the memoized supplier, so it is parsed only once
        // although it is used three times here and possibly in the fallback.
        info.setCertificateSubject(new BCStrictStyle().toString(this.binaries.get().getSubjectX500()));
        info.setQcStatements(this.binaries.get().getExtensions().getQCStatements().stream().map(s -> s.getStatementId().getId()).collect(Collectors.toList()));
        info.setQcTypes(wrapper.getQcTypes().stream().map(QCType::getOid).collect(Collectors.toList()));
        info.setPolicyIds(wrapper.getPolicyIds());
        info.setSignerCertificateMandatary(CertificateTypeChecker.forCertificate(this.binaries.get()).isSignerCertificateMandatary());

        return info;
    }

    /**
     * Returns the default result without a lookup when the skip rule holds. In that case the
     * certificate is already trusted and has providers, so isTrusted in buildInfo is true and the
     * fallback's territory URL is never consulted.
     */
    private TrustedListFallback.FallbackResult getFallbackResult() {
        if (shouldSkipFallback(wrapper.isTrusted(), !wrapper.getTrustServiceProviders().isEmpty())) {
            logger.info("[TLFALLBACK] skipped already-trusted certificate {}", wrapper.getId());
            return TrustedListFallback.defaultResult();
        }
        // Phase timing brackets the lookup, and endPhase sits in finally so the phase is closed
        // even when the lookup throws.
        long phaseStart = VerifyPhases.startPhase("fallback");
        try {
            // The trusted list URLs of the certificate and its chain are passed to the fallback lookup.
            return TrustedListFallback.resultFor(this.binaries.get(), validationDate, collectTrustServiceUrls());
        } finally {
            VerifyPhases.endPhase("fallback", phaseStart);
        }
    }

    /**
     * Gathers distinct trusted-list URLs, the certificate's own providers first and then those of
     * each chain member, keeping first-seen order; null lists or URLs are skipped. Any exception
     * is logged at debug and the URLs gathered until then are returned, so the fallback still runs
     * with a partial or empty list.
     */
    private List<String> collectTrustServiceUrls() {
        List<String> collected = new ArrayList<>();
        try {
            List<CertificateWrapper> candidates = new ArrayList<>();
            candidates.add(wrapper);
            candidates.addAll(wrapper.getCertificateChain());
            for (CertificateWrapper candidate : candidates) {
                for (XmlTrustServiceProvider provider : candidate.getTrustServiceProviders()) {
                    if (provider.getTL() != null && provider.getTL().getUrl() != null
                            && !collected.contains(provider.getTL().getUrl())) {
                        collected.add(provider.getTL().getUrl());
                    }
                }
            }
        } catch (Exception e) {
            logger.debug("Could not collect chain TL urls for fallback ordering", e);
        }
        return collected;
    }

    /**
     * Returns true when the fallback step can be skipped for this certificate,
     * i.e. the flag is on, the certificate is trusted and it has trust service providers.
     */
    static boolean shouldSkipFallback(boolean wrapperTrusted, boolean hasTrustServiceProviders) {
        return isSkipForDssTrustedEnabled() && wrapperTrusted && hasTrustServiceProviders;
    }

    /**
     * Reads the system property on each call with a default of true; only a case-insensitive
     * "true" enables skipping, so any other value disables it.
     */
    static boolean isSkipForDssTrustedEnabled() {
        return Boolean.parseBoolean(System.getProperty("dortara.verify.trustedListFallback.skipForDssTrusted", "true"));
    }
}
