/*
 * Builds a plain-text, CRLF-delimited validation report for every signature in a container. It
 * draws on four DSS validation views held by ValidationReports: the simple report for the header,
 * the ETSI validation report for signing time and main indication, the detailed report for
 * building-block errors and proof of existence, and the diagnostic data for certificates, chains,
 * revocation and timestamps. getContent runs buildReport, which writes a header and then, for each
 * signature, a fixed sequence of labelled sections in requirement order, some of them optional.
 * Trust-service details come from the trusted-list document loaded by URL, with diagnostic-data
 * fields as the fallback. A signature missing from the ETSI or detailed report aborts the whole
 * report with an exception.
 */
package app.textreport;

import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;

import com.brisarex.dortara.dss.validation.requirements.TrustedListManager;

import com.brisarex.dortara.crypto.CertificateTypeChecker;
import com.brisarex.dortara.x509.CertificateHolder;
import app.validation.ValidationReports;
import app.verify.VerifyResultConverter;

import eu.europa.esig.dss.detailedreport.jaxb.XmlBasicBuildingBlocks;
import eu.europa.esig.dss.detailedreport.jaxb.XmlConstraint;
import eu.europa.esig.dss.detailedreport.jaxb.XmlFC;
import eu.europa.esig.dss.detailedreport.jaxb.XmlISC;
import eu.europa.esig.dss.detailedreport.jaxb.XmlProofOfExistence;
import eu.europa.esig.dss.detailedreport.jaxb.XmlSAV;
import eu.europa.esig.dss.detailedreport.jaxb.XmlSignature;
import eu.europa.esig.dss.detailedreport.jaxb.XmlStatus;
import eu.europa.esig.dss.detailedreport.jaxb.XmlTimestamp;
import eu.europa.esig.dss.diagnostic.CertificateRevocationWrapper;
import eu.europa.esig.dss.diagnostic.CertificateWrapper;
import eu.europa.esig.dss.diagnostic.SignatureWrapper;
import eu.europa.esig.dss.diagnostic.jaxb.XmlLangAndValue;
import eu.europa.esig.dss.diagnostic.jaxb.XmlTrustServiceProvider;
import eu.europa.esig.dss.enumerations.Indication;
import eu.europa.esig.dss.enumerations.SignatureLevel;
import eu.europa.esig.dss.enumerations.TimestampType;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.spi.signature.AdvancedSignature;
import eu.europa.esig.validationreport.jaxb.SignatureValidationReportType;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectDirectoryAttributes;

/**
 * Keeps no per-report state besides the validation results and the formatter, so each getContent
 * call rebuilds the text from scratch, including a fresh generation time in the header.
 */
public class SignatureTextReport implements ReportGenerator {
    private static final Logger log = LogManager.getLogger(SignatureTextReport.class);
    /**
     * Source of all validation data; its suppliers are called again at each lookup rather than
     * their results being kept in this class.
     */
    private final ValidationReports context;
    /**
     * Shared by every section so all times print alike: day.month.year, 24-hour time with seconds,
     * then an ISO-8601 offset such as +01:00, or Z for UTC.
     */
    private final DateFormat dateFormat;

    public SignatureTextReport(ValidationReports validationReports) {
        this.context = validationReports;
        dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ssXXX", new Locale("sk-SK"));
    }

    /**
     * Writes the header once, then one block per signature in the order context.getSignatures()
     * returns them. For each signature it resolves the matching ETSI report entry, detailed-report
     * signature, building blocks and diagnostic wrapper by the same signature id, then appends
     * sections R-1.a to R-2 and the main indication. Optional sections are appended only when they
     * return a value, so a clean signature simply has fewer rows.
     */
    private String buildReport() throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append(buildHeader());
        for (AdvancedSignature signature1 : context.getSignatures()) {
            // Takes the first ETSI signature report whose identifier id equals the DSS signature
            // id; without it the signing time and main indication cannot be derived, hence the
            // exception below.
            var o = context.etsiReportWrapperSupplier.get().getValidationReport().getSignatureValidationReport().stream().filter(s -> s.getSignatureIdentifier().getId().equals(signature1.getId())).findFirst();
            if (o.isEmpty()) {
                throw new IllegalStateException("Could not find signature in ETSI report. Signature id: " + signature1.getId());
            }
            var xmlSignature = context.detailedReportSupplier.get().getXmlSignatureById(signature1.getId());
            if (xmlSignature == null) {
                throw new IllegalStateException("Could not find signature in detailed report. Signature id: " + signature1.getId());
            }
            var signatureValidationReportType = o.get();
            var signatureWrapper = context.diagnosticDataSupplier.get().getSignatureById(signature1.getId());
            var signingCertificate = signatureWrapper.getSigningCertificate();
            // Stays null when diagnostic data has no signing certificate; each section that
            // receives it writes "Signing certificate not found" or returns empty instead of
            // failing.
            CertificateHolder signingCert2 = null;
            if (signingCertificate != null) {
                signingCert2 = new CertificateHolder(signingCertificate.getBinaries());
            }
            XmlBasicBuildingBlocks xmlSignatureBasicBuildingBlock = context.detailedReportSupplier.get().getBasicBuildingBlockById(signature1.getId());
            sb.append(describeSignature(signature1)).append("\r\n");
            sb.append(describeSigningTime(signatureWrapper, signatureValidationReportType)).append("\r\n");
            // The chain is rebuilt from ids, and ids that resolve to no used certificate are
            // dropped, so the list handed on may be shorter than the id list or empty.
            sb.append(describeQualifiedIssuer(signingCertificate, signingCert2, context.diagnosticDataSupplier.get()
                    .getSignatureCertificateChainIds(signature1.getId())
                    .stream().map(id -> context.diagnosticDataSupplier.get().getUsedCertificateByIdNullSafe(id)).filter(Objects::nonNull).collect(Collectors.toList()))).append("\r\n");

            var fcErrors = describeFcErrors(xmlSignatureBasicBuildingBlock);
            if (fcErrors.isPresent()) {
                sb.append(fcErrors.get()).append("\r\n");
            }
            sb.append(describeSubject(signingCert2)).append("\r\n");
            sb.append(describePseudonym(signingCertificate)).append("\r\n");
            sb.append(describeQscd(signingCertificate)).append("\r\n");
            sb.append(describeCryptoVerification(signature1)).append("\r\n");

            var savIscError = describeSavIscErrors(xmlSignatureBasicBuildingBlock, signatureWrapper);
            if (savIscError.isPresent()) {
                sb.append(savIscError.get()).append("\r\n");
            }

            var emptyFinding = emptyFinding();
            if (emptyFinding.isPresent()) {
                sb.append(emptyFinding.get()).append("\r\n");
            }

            var certificateWarnings = describeCertificateWarnings(signingCertificate, signingCert2);
            if (certificateWarnings.isPresent()) {
                sb.append(certificateWarnings.get()).append("\r\n");
            }

            var emptyTimestampFinding = emptyTimestampFinding();
            if (emptyTimestampFinding.isPresent()) {
                sb.append(emptyTimestampFinding.get()).append("\r\n");
            }

            sb.append(describeProofOfExistence(xmlSignature, signature1)).append("\r\n");
            // The main indication closes the signature block; unlike the sections above, no CRLF
            // is appended after it.
            sb.append(describeMainIndication(signatureValidationReportType, signingCertificate));
        }

        return sb.toString();
    }

    /**
     * Header values come from two sources: the file name and signature count from the simple
     * report, the signed-document count from the context's document list. Three CRLFs end it,
     * leaving two blank lines before the first signature block.
     */
    private String buildHeader() {
        StringBuilder header = new StringBuilder();
        header.append("Validačný report podľa dokumentu Schéma dohľadu verzia 1.4");
        header.append("\r\n");
        header.append("Vygenerovaný ").append(dateFormat.format(new Date()));
        header.append("\r\n");
        header.append("Názov podpisového kontainera: ").append(context.simpleReportSupplier.get().getDocumentFilename());
        header.append("\r\n");
        header.append("Počet podpisov v kontaineri: ").append(context.simpleReportSupplier.get().getSignaturesCount());
        header.append("\r\n");
        header.append("Počet podpísaných dokumentov v kontaineri: ").append(context.getDocuments().size());
        header.append("\r\n");
        header.append("\r\n");
        header.append("\r\n");
        return header.toString();
    }

    /**
     * SDId is the digest imprint that VerifyResultConverter computes over the raw signature value,
     * so the line identifies the signature by its value bytes rather than by the DSS id.
     */
    private String describeSignature(AdvancedSignature signature) {
        return MessageFormat.format("Správa z validácie kvalifikovaného elektronického podpisu alebo pečate podľa článkov 32 a 40 nariadenia (EÚ) č. 910/2014 - SDId {0}.",
                VerifyResultConverter.toDigestImprint(signature.getSignatureValue()));
    }

    /**
     * Uses the ETSI best signature time. PROVIDED prints the single externally supplied time.
     * VALIDATION and POLICY print an interval whose upper bound is the POE time and whose lower
     * bound is the latest trusted time when one exists. For example, a content timestamp at 10:00
     * with POE 12:00 gives [10:00,12:00], and with no candidate both ends are the POE time. Any
     * other proof type throws.
     */
    private String describeSigningTime(SignatureWrapper signatureWrapper, SignatureValidationReportType signatureValidationReport) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("R-1.a) ");
        var bestSignatureTime = signatureValidationReport.getValidationTimeInfo().getBestSignatureTime();

        switch (bestSignatureTime.getTypeOfProof()) {
            case PROVIDED:
                stringBuilder.append(MessageFormat.format("Externe zadaný čas podpísania ({0})", dateFormat.format(bestSignatureTime.getPOETime())));
                break;
            case VALIDATION:
            case POLICY:
                var timestampTime = latestTrustedTime(signatureWrapper);
                stringBuilder.append(MessageFormat.format("Interval času podpísania - given-time [{0},{1}]",
                        timestampTime == null ? dateFormat.format(bestSignatureTime.getPOETime()) : dateFormat.format(timestampTime),
                        dateFormat.format(bestSignatureTime.getPOETime())));
                break;
            default:
                throw new UnsupportedOperationException("Not supported TypeOfProof value: " + bestSignatureTime);
        }
        return stringBuilder.toString();
    }

    /**
     * Collects candidate times from two places: revocation dates of signing-certificate revocation
     * entries not marked revoked, and production times of content timestamps on this signature.
     * Entries with a null date, null type or null production time are skipped.
     */
    private Date latestTrustedTime(SignatureWrapper signatureWrapper) {
        List<Date> timeDates = new ArrayList<>();
        if (signatureWrapper.getSigningCertificate() != null && signatureWrapper.getSigningCertificate().getCertificateRevocationData() != null && !signatureWrapper.getSigningCertificate().getCertificateRevocationData().isEmpty()) {
            signatureWrapper.getSigningCertificate().getCertificateRevocationData().stream().filter(Objects::nonNull)
                    .filter(rev -> rev.getRevocationDate() != null)
                    .filter(rev -> !rev.isRevoked())
                    .forEach(rev -> timeDates.add(rev.getRevocationDate()));
        }
        var timestamps = context.diagnosticDataSupplier.get().getTimestampList(signatureWrapper.getId());
        if (timestamps != null && !timestamps.isEmpty()) {
            timestamps.stream().filter(Objects::nonNull)
                    .filter(ts -> ts.getType() != null && ts.getProductionTime() != null)
                    .filter(ts -> ts.getType() == TimestampType.CONTENT_TIMESTAMP)
                    .forEach(ts -> timeDates.add(ts.getProductionTime()));
        }
        //order desc
        timeDates.sort(Comparator.reverseOrder());
        if (!timeDates.isEmpty()) {
            return timeDates.get(0);
        }
        return null;
    }

    /**
     * Checks run in order and stop at the first that fails: the certificate is qualified, the
     * chain is not empty, a chain member reached a trusted list, and that member has a trust
     * service provider. Each failure writes one indented row instead of provider details. The
     * validity-status row is appended in every branch once a certificate is present.
     */
    private String describeQualifiedIssuer(CertificateWrapper certificateWrapper, CertificateHolder certificate, List<CertificateWrapper> chain) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("R-1.b) ");
        if (certificateWrapper == null || certificate == null) {
            stringBuilder.append("Signing certificate not found");
            return stringBuilder.toString();
        }
        // Qualification is decided by CertificateTypeChecker on the parsed certificate bytes, not
        // by any flag in the diagnostic data.
        var certificateTypeChecker = CertificateTypeChecker.classify(certificate);
        if (!certificateTypeChecker.isQualified()) {
            stringBuilder.append("\r\n").append("\t").append("Certificate is not qualified");
        } else {
            if (chain.isEmpty()) {
                stringBuilder.append("\r\n").append("\t").append("No certificate chain found");
            } else {
                var foundCert = findTrustedCertificate(chain);
                if (foundCert == null) {
                    stringBuilder.append("\r\n").append("\t").append("No trusted certificate found in the certificate chain");
                } else {
                    var tlps = foundCert.getTrustServiceProviders();
                    if (tlps.isEmpty()) {
                        stringBuilder.append("\r\n").append("\t").append("Trusted list not found");
                    } else {
                        // Only the first provider of the trusted certificate is described, even
                        // when several are listed.
                        var tlp = tlps.get(0);
                        stringBuilder.append("The qualified certificate issuer is the qualified trust service(QTS) provider:");
                        stringBuilder.append("\r\n");
                        // The sequence number is read from the provider's TL without a null check,
                        // so the TL must be present here.
                        stringBuilder.append(MessageFormat.format("\tTSL sequence number {0}", tlp.getTL().getSequenceNumber()));
                        stringBuilder.append("\r\n");
                        if (tlp.getTSPNames() != null && !tlp.getTSPNames().isEmpty()) {
                            stringBuilder.append(MessageFormat.format("\tTSP name {0}", tlp.getTSPNames().get(0).getValue()));
                            stringBuilder.append("\r\n");
                        }

                        if (tlp.getTrustServices() != null && !tlp.getTrustServices().isEmpty() && tlp.getTrustServices().get(0).getServiceNames() != null && !tlp.getTrustServices().get(0).getServiceNames().isEmpty()) {
                            stringBuilder.append(MessageFormat.format("\tService name {0}", tlp.getTrustServices().get(0).getServiceNames().get(0).getValue()));
                            stringBuilder.append("\r\n");
                        }
                        // The identifier block itself comes from describeTrustServiceProvider,
                        // which may load the trusted list over the network.
                        stringBuilder.append("\tService identifier ");
                        stringBuilder.append("\r\n");
                        stringBuilder.append("\t").append(describeTrustServiceProvider(tlp));
                    }
                }
            }
        }
        stringBuilder.append("\r\n");
        stringBuilder.append("\tThe validity status of the qualified certificate at the time of signing provided by this QTS is ");
        // Expiry is compared with the current clock, so a certificate whose notAfter has passed
        // reports as expired whatever the signing time was.
        if (certificateWrapper.getNotAfter().getTime() < new Date().getTime()) {
            stringBuilder.append(MessageFormat.format("expired (the PoE before the qualified certificate expiration is not available) {0}", dateFormat.format(certificateWrapper.getNotAfter())));
        } else {
            // Any revoked entry wins, even if other entries for the same certificate are not
            // revoked.
            var revoked = certificateWrapper.getCertificateRevocationData().stream().filter(CertificateRevocationWrapper::isRevoked).findFirst();
            if (revoked.isPresent()) {
                stringBuilder.append(MessageFormat.format("revoked at {0}", dateFormat.format(revoked.get().getRevocationDate())));
            } else {
                // Only a certificate whose signature is both valid and intact counts as valid;
                // either flag false gives "not valid".
                if (certificateWrapper.isSignatureValid() && certificateWrapper.isSignatureIntact()) {
                    stringBuilder.append("valid");
                } else {
                    stringBuilder.append("not valid");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the first certificate in chain order that reached a trusted list, or null for a null
     * chain, an empty chain, or when no member reached one.
     */
    private CertificateWrapper findTrustedCertificate(List<CertificateWrapper> chain) {
        if (chain == null) return null;
        for (CertificateWrapper certificateWrapper : chain) {
            if (certificateWrapper.isTrustedListReached()) return certificateWrapper;
        }
        return null;
    }

    /**
     * Lists format-checking failures only when the FC conclusion is not PASSED. Each NOT_OK
     * constraint that carries an error contributes one entry, and entries are concatenated with no
     * separator between them. Returns empty when nothing qualifies, including a non-PASSED
     * conclusion with no error-bearing constraint.
     */
    private Optional<String> describeFcErrors(XmlBasicBuildingBlocks xmlSignatureBasicBuildingBlock) {
        XmlFC fc = xmlSignatureBasicBuildingBlock.getFC();
        StringBuilder errors = new StringBuilder();
        if (fc.getConclusion().getIndication() != Indication.PASSED) {
            for (XmlConstraint constraint : fc.getConstraint()) {
                if (constraint.getStatus() == XmlStatus.NOT_OK && constraint.getError() != null) {
                    errors.append(MessageFormat.format("{0} - ETSI TS 119 102-1 V1.2.1 - {1} - {2}",
                            constraint.getError().getValue(), constraint.getName().getKey(), constraint.getName().getValue()));
                }
            }
        }
        if (errors.length() > 0) {
            return Optional.of("R-1.c) " + errors);
        }
        return Optional.empty();
    }

    /**
     * Prints the subject DN, then optional Subject Alternative Name entries and subject directory
     * attributes, each value on its own tab-indented row. DnStyle is given the same CRLF-plus-tab
     * string the section puts between its rows.
     */
    private String describeSubject(CertificateHolder certificate2) {
        StringBuilder sb = new StringBuilder();
        sb.append("R-1.d)-T1.I(c) qualified certificate subject ");
        if (certificate2 == null) {
            sb.append("Signing certificate not found");
            return sb.toString();
        }
        sb.append("\r\n");
        sb.append("\t");
        sb.append(new DnStyle("\r\n\t").toString(certificate2.getSubjectX500()));
        if (certificate2.getSubjectAltName() != null) {
            sb.append("\r\n");
            sb.append("\t");
            sb.append("Certificate SubjectAltName extension content: ");
            for (GeneralName name : certificate2.getSubjectAltName().getNames()) {
                sb.append("\r\n");
                sb.append("\t");
                // GeneralName.toString prints the name's tag number, a colon and its value.
                sb.append(name.toString());
            }
        }
        // The extension is read from the Bouncy Castle holder; a null result means the certificate
        // has no subject directory attributes, and the block is skipped.
        var directoryAttributes = certificate2.toX509CertificateHolder().getExtension(Extension.subjectDirectoryAttributes);
        if (directoryAttributes != null) {
            SubjectDirectoryAttributes instance = SubjectDirectoryAttributes.getInstance(directoryAttributes);
            if (instance.getAttributes() != null && !instance.getAttributes().isEmpty()) {
                sb.append("\r\n");
                sb.append("\t");
                // Attributes are written through their toString, so each row shows the attribute's
                // ASN.1 structure rather than a decoded value.
                for (Object str : instance.getAttributes()) {
                    sb.append("\r\n");
                    sb.append("\t");
                    sb.append(str.toString());
                }
            }
        }
        return sb.toString();
    }

    private String describePseudonym(CertificateWrapper certificate) {
        StringBuilder sb = new StringBuilder();
        sb.append("R-1.e) ");
        if (certificate == null) {
            sb.append("Signing certificate not found");
            return sb.toString();
        }
        // StringUtils.isEmpty treats both a null and a zero-length pseudonym as absent.
        sb.append(MessageFormat.format("Je použitý v certifikáte pseudonym: {0}", StringUtils.isEmpty(certificate.getPseudo()) ? "Nie" : "Áno"));
        return sb.toString();
    }

    private String describeQscd(CertificateWrapper certificate) {
        StringBuilder sb = new StringBuilder();
        sb.append("R-1.f) ");
        if (certificate == null) {
            sb.append("Signing certificate not found");
            return sb.toString();
        }
        // Reflects the diagnostic-data QSCD flag of the signing certificate, not a property of the
        // signature itself.
        sb.append(MessageFormat.format("Je podpis vytvorený pomocou zariadenia na vyhotovenie kvalifikovaného elektronického podpisu/pečate: {0}",
                certificate.isSupportedByQSCD() ? "Áno" : "Nie"));
        return sb.toString();
    }

    private String describeCryptoVerification(AdvancedSignature signature) {
        StringBuilder sb = new StringBuilder();
        sb.append("R-1.g) ");
        // All four checks must hold: reference data found, reference data intact, signature intact
        // and signature valid; any single false makes the answer negative.
        boolean isValid = signature.getSignatureCryptographicVerification().isReferenceDataFound()
                && signature.getSignatureCryptographicVerification().isReferenceDataIntact()
                && signature.getSignatureCryptographicVerification().isSignatureIntact()
                && signature.getSignatureCryptographicVerification().isSignatureValid();
        sb.append(MessageFormat.format("Je podpis kryptograficky v poriadku: {0}", isValid ? "Áno" : "Nie"));
        return sb.toString();
    }

    /**
     * Collects failures from two building blocks, SAV then ISC, each only when its conclusion is
     * not PASSED. Every NOT_OK constraint with an error becomes its own row formatted as key, name
     * and error, an order that differs from the FC section. A PDF signature without an ETSI
     * subfilter adds one more row even when both blocks passed.
     */
    private Optional<String> describeSavIscErrors(XmlBasicBuildingBlocks xmlSignatureBasicBuildingBlock, SignatureWrapper signatureWrapper) {
        StringBuilder errors = new StringBuilder();

        XmlSAV sav = xmlSignatureBasicBuildingBlock.getSAV();
        if (sav.getConclusion().getIndication() != Indication.PASSED) {
            for (XmlConstraint constraint : sav.getConstraint()) {
                if (constraint.getStatus() == XmlStatus.NOT_OK && constraint.getError() != null) {
                    errors.append("\r\n")
                            .append("\t")
                            .append(MessageFormat.format("{0} - {1} - {2}",
                                    constraint.getName().getKey(),
                                    constraint.getName().getValue(),
                                    constraint.getError().getValue()));
                }
            }
        }
        XmlISC isc = xmlSignatureBasicBuildingBlock.getISC();
        if (isc.getConclusion().getIndication() != Indication.PASSED) {
            for (XmlConstraint constraint : isc.getConstraint()) {
                if (constraint.getStatus() == XmlStatus.NOT_OK && constraint.getError() != null) {
                    errors.append("\r\n")
                            .append("\t")
                            .append(MessageFormat.format("{0} - {1} - {2}",
                                    constraint.getName().getKey(),
                                    constraint.getName().getValue(),
                                    constraint.getError().getValue()));
                }
            }
        }
        // This row depends on the signature format alone, so it is written whether or not SAV or
        // ISC reported errors.
        if (signatureWrapper.getSignatureFormat() == SignatureLevel.PDF_NOT_ETSI) {
            errors.append("\r\n")
                    .append("\t")
                    .append("PDF signature is not etsi signature. Expected subfilter ETSI.CAdES.detached");
        }
        // The section label is added only when at least one row was written.
        if (errors.length() > 0) {
            return Optional.of("R-1.h)-a) " + errors);
        }
        return Optional.empty();
    }

    // Placeholder section, currently always empty
    private Optional<String> emptyFinding() {
        return Optional.empty();
    }

    /**
     * Both findings may be appended back to back with no separator. The absence of QC statements
     * is detected by an empty list.
     */
    private Optional<String> describeCertificateWarnings(CertificateWrapper signingCertificate, CertificateHolder signingCert2) {
        // signingCert2 is never null here, because buildReport creates it whenever
        // signingCertificate is present.
        if (signingCertificate == null) {
            return Optional.empty();
        }
        StringBuilder stringBuilder = new StringBuilder();
        if (signingCert2.getExtensions().getQCStatements().isEmpty()) {
            stringBuilder.append("Certificate does not fulfill requirements for T1.I, III(d)");
        }
        if (!signingCertificate.isSupportedByQSCD()) {
            stringBuilder.append("Certificate does not fulfill requirements for T1.I, III(j)");
        }
        var finding = stringBuilder.toString();
        if (StringUtils.isEmpty(finding)) {
            return Optional.empty();
        }
        // Either finding alone, or both run together, goes after the section label; an empty
        // result means both requirements are met.
        return Optional.of(MessageFormat.format("R-1.h)-c) {0}", finding));
    }

    // Placeholder section, currently always empty
    private Optional<String> emptyTimestampFinding() {
        return Optional.empty();
    }

    /**
     * Reports the time the validation was anchored to. Without a proof-of-existence timestamp it
     * prints the best POE time as the current validation time. Otherwise it resolves the timestamp
     * in the detailed report, the diagnostic data and the signature's own timestamps, failing if
     * any lookup misses. The sentence then names its type, its SDId and its trust-service
     * provider.
     */
    private String describeProofOfExistence(XmlSignature xmlSignature, AdvancedSignature advancedSignature) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("R-2 ");
        // The detailed report picks the best proof of existence for this signature id; its time is
        // what both sentence forms print.
        XmlProofOfExistence bestProofOfExistence = context.detailedReportSupplier.get().getBestProofOfExistence(xmlSignature.getId());
        if (bestProofOfExistence.getTimestampId() == null) {
            stringBuilder.append(MessageFormat.format("The validation was performed to the current time {0}.", dateFormat.format(bestProofOfExistence.getTime())));
        } else {
            XmlTimestamp xmlTimestamp = context.detailedReportSupplier.get().getXmlTimestampById(bestProofOfExistence.getTimestampId());
            if (xmlTimestamp == null) {
                throw new IllegalStateException("Could not find XmlTimestamp for id: " + bestProofOfExistence.getTimestampId());
            }
            var timestampWrapper = context.diagnosticDataSupplier.get().getTimestampById(xmlTimestamp.getId());
            if (timestampWrapper == null) {
                throw new IllegalStateException("Could not find TimestampWrapper for id: " + xmlTimestamp.getId());
            }
            // The provider list comes from the timestamp's signing certificate and is never
            // null-checked here, so the timestamp must have one.
            var tlps = timestampWrapper.getSigningCertificate().getTrustServiceProviders();

            Optional<XmlTrustServiceProvider> tlp = tlps.stream().findFirst();
            // The timestamp is matched to the signature's timestamps by comparing the
            // detailed-report id with each timestamp's DSS id string.
            var timestampDSSid = advancedSignature.getAllTimestamps().stream().filter(ts -> bestProofOfExistence.getTimestampId().equals(ts.getDSSIdAsString())).findFirst();
            if (timestampDSSid.isEmpty()) {
                throw new IllegalStateException("Could not find timestamp with id: " + bestProofOfExistence.getTimestampId());
            }
            // The SDId of the timestamp is the digest imprint of its CMS signer signature value,
            // built the same way as the signature's SDId in describeSignature.
            byte[] signatureValue = timestampDSSid.get().getSignerInformation().getSignature();
            stringBuilder.append(MessageFormat.format("The validation was performed to the time {0} according to {1} identified by SDId {2} issued by {3} according to TL.",
                    dateFormat.format(bestProofOfExistence.getTime()), xmlTimestamp.getValidationProcessBasicTimestamp().getType(),
                    VerifyResultConverter.toDigestImprint(signatureValue),
                    tlp.isPresent() ? "QTS \r\n\t" + describeTrustServiceProvider(tlp.get()) : "Qualified TSA service not found in trusted list"));
        }
        return stringBuilder.toString();
    }

    /**
     * Maps the ETSI main indication to a verdict line. Total and plain passes share the valid
     * text, and total and plain failures share the invalid text. INDETERMINATE adds one
     * explanatory row, chosen in this order: no signing certificate, no revocation data, first
     * non-revoked entry's thisUpdate, then first revoked entry's revocation date. Any other
     * indication throws.
     */
    private String describeMainIndication(SignatureValidationReportType signatureValidationReportType, CertificateWrapper signingCertificate) {
        switch (signatureValidationReportType.getSignatureValidationStatus().getMainIndication()) {
            case TOTAL_PASSED:
            case PASSED:
                return "PLATNÝ (VALID)";
            case TOTAL_FAILED:
            case FAILED:
                return "NEPLATNÝ (INVALID)";
            case INDETERMINATE:
                StringBuilder indeterminate = new StringBuilder();
                indeterminate.append("NEROZHODNUTÉ (INDETERMINATE)");
                if (signingCertificate == null) {
                    indeterminate.append("\r\n").append("Nebol nájdený certifikát podpisovateľa");
                    return indeterminate.toString();
                }
                if (signingCertificate.getCertificateRevocationData().isEmpty()) {
                    indeterminate.append("\r\n").append("Nie je možné získať revokačné dáta");
                    return indeterminate.toString();
                }
                // A non-revoked entry is preferred over a revoked one, so a certificate with both
                // kinds of entries reports the thisUpdate time rather than the revocation time.
                var validCrl = signingCertificate.getCertificateRevocationData().stream().filter(cr -> !cr.isRevoked()).findFirst();
                if (validCrl.isPresent()) {
                    indeterminate.append("\r\n").append(MessageFormat.format("Čas, do ktorého je kvalifikovaný certifikát evidovaný ako platný (thisUpdate CRL alebo OCSP odpovede): {0}",
                            dateFormat.format(validCrl.get().getThisUpdate())));
                    return indeterminate.toString();
                }
                var revokedCrl = signingCertificate.getCertificateRevocationData().stream().filter(CertificateRevocationWrapper::isRevoked).findFirst();
                if (revokedCrl.isPresent()) {
                    indeterminate.append("\r\n").append(MessageFormat.format("Čas zneplatnenia certifikátu: {0}",
                            dateFormat.format(revokedCrl.get().getRevocationDate())));
                    return indeterminate.toString();
                }
                return indeterminate.toString();
            case NO_SIGNATURE_FOUND:
                return "Podpis nebol nájdený (No signature found)";
            default:
                throw new UnsupportedOperationException("Unsupported main indication: " + signatureValidationReportType.getSignatureValidationStatus().getMainIndication());
        }
    }

    /**
     * Loads the trusted list named by the provider's TL URL through TrustedListManager and tries
     * to render service details from it. Rendering needs at least one provider name and one
     * service name from the first service. A missing document or a null rendering result falls
     * back to describeFallbackProvider.
     */
    private String describeTrustServiceProvider(XmlTrustServiceProvider tlp) throws Exception {
        String tlUrl = tlp.getTL().getUrl();
        log.info("TL URL={}", tlUrl);
        DSSDocument tlDocument = TrustedListManager.getInstance().loadDocument(tlUrl);
        log.info("TL document is null={}", tlDocument == null);
        if (tlDocument == null) {
            log.warn("TL document not available for URL={}, falling back to diagnostic-data info", tlUrl);
            return describeFallbackProvider(tlp);
        }
        // The stream is opened and read only when info logging is on, to log the document size and
        // a preview.
        if (log.isInfoEnabled()) {
            try (InputStream is = tlDocument.openStream()) {
                byte[] bytes = is.readAllBytes();
                log.info("TL bytes length={}", bytes.length);
                // Math.min keeps the preview within the array for documents shorter than 300
                // bytes; the preview decodes bytes, not characters.
                log.info("TL first 300 chars=[{}]", new String(bytes, 0, Math.min(bytes.length, 300), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        var providerNames = tlp.getTSPNames() != null
                ? tlp.getTSPNames().stream().map(XmlLangAndValue::getValue).collect(Collectors.toList())
                : Collections.<String>emptyList();
        var serviceNames = (tlp.getTrustServices() != null && !tlp.getTrustServices().isEmpty()
                && tlp.getTrustServices().get(0).getServiceNames() != null)
                ? tlp.getTrustServices().get(0).getServiceNames().stream().map(XmlLangAndValue::getValue).collect(Collectors.toList())
                : Collections.<String>emptyList();

        String jaxbResult = null;
        if (!providerNames.isEmpty() && !serviceNames.isEmpty()) {
            // Only the first provider name and the first service name are passed in, so other
            // language variants do not affect the lookup.
            jaxbResult = PanelModel.getInstance().renderServiceInfo(tlDocument, providerNames.get(0), serviceNames.get(0));
        }
        if (jaxbResult != null) {
            return jaxbResult;
        }
        // Fallback: use diagnostic data from XmlTrustServiceProvider
        return describeFallbackProvider(tlp);
    }

    /**
     * Builds service details from diagnostic data alone. It writes the scheme territory, every
     * service name of the first service, every TSP name and trade name, then that first service's
     * type, status, start and end dates. Each list or field that is null is skipped, so the block
     * shrinks to the territory and identifier rows when nothing else is known.
     */
    private String describeFallbackProvider(XmlTrustServiceProvider tlp) {
        StringBuilder builder = new StringBuilder();
        builder.append("Scheme territory ").append(tlp.getTL().getCountryCode()).append("\r\n");
        builder.append("\tService identifier").append("\r\n");
        var serviceNames = tlp.getTrustServices() != null && !tlp.getTrustServices().isEmpty()
                && tlp.getTrustServices().get(0).getServiceNames() != null
                ? tlp.getTrustServices().get(0).getServiceNames().stream().map(XmlLangAndValue::getValue).collect(Collectors.toList())
                : Collections.<String>emptyList();
        var providerNames = tlp.getTSPNames() != null
                ? tlp.getTSPNames().stream().map(XmlLangAndValue::getValue).collect(Collectors.toList())
                : Collections.<String>emptyList();
        for (String name : serviceNames) {
            builder.append("\t\t").append("Service name: ").append(name).append("\r\n");
        }
        for (String name : providerNames) {
            builder.append("\t\t").append("TSP name: ").append(name).append("\r\n");
        }
        if (tlp.getTSPTradeNames() != null) {
            for (var x : tlp.getTSPTradeNames()) {
                builder.append("\t\t").append("TSP trade name: ").append(x.getValue()).append("\r\n");
            }
        }
        if (tlp.getTrustServices() != null && !tlp.getTrustServices().isEmpty()) {
            var service = tlp.getTrustServices().get(0);
            if (service.getServiceType() != null) {
                builder.append("\t\t").append("Type: ").append(service.getServiceType()).append("\r\n");
            }
            if (service.getStatus() != null) {
                builder.append("\t\t").append("Status: ").append(service.getStatus()).append("\r\n");
            }
            if (service.getStartDate() != null) {
                builder.append("\t\t").append("Start date: ").append(dateFormat.format(service.getStartDate())).append("\r\n");
            }
            if (service.getEndDate() != null) {
                builder.append("\t\t").append("End date: ").append(dateFormat.format(service.getEndDate())).append("\r\n");
            }
        }
        return builder.toString();
    }

    @Override
    public String getFileName() {
        // The fixed name is used for every report produced by this generator, regardless of the
        // container's file name.
        return "NbuTextReport.txt";
    }

    @Override
    public String getMimeType() {
        return "text/plain";
    }

    @Override
    public String getReportName() {
        // The report name is the enum constant's name, so renaming that constant changes the value
        // returned here.
        return VerifyDetailEnumV5.ValidationReportNbuTxt.name();
    }

    @Override
    public byte[] getContent() throws Exception {
        // Encoded as UTF-8 so the Slovak diacritics in the fixed labels survive.
        return buildReport().getBytes(StandardCharsets.UTF_8);
    }


}
