/*
 * Builds one SignatureStatusV5 result for a single signature by combining the DSS signature object
 * with its entries in the ETSI validation report, the diagnostic data and the detailed report, all
 * matched by signature id in the constructor. buildStatus calls the private builders in a set
 * order: the certificate path info is built before the validation status and the eIDAS type are
 * derived from it, and the validation status is set before the warnings are built from it.
 * computeCertificatePathStatus is static and public, so it can be called without an instance. The
 * nested ValidationConverter holds static conversions from report types into result types.
 */
package app.verify;

import com.brisarex.common.AesUtils;
import com.brisarex.common.VerifyPhases;
import com.brisarex.dortara.app.utils.SigningProfileHolder;
import com.brisarex.dortara.web.common.CertificatePathStatusEnum;
import com.brisarex.dortara.web.common.CertificateStatusEnum;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.brisarex.dortara.web.common.SignatureFormatEnumV5;
import com.brisarex.dortara.web.common.SignaturePlaceInfo;
import com.brisarex.dortara.web.common.ThreeStateEnum;
import com.brisarex.dortara.web.verify.BasicSignatureInfoV4;
import com.brisarex.dortara.web.verify.EidasSignatureTypeEnum;
import com.brisarex.dortara.web.verify.SignatureAttributeInfo;
import com.brisarex.dortara.web.verify.SignaturePolicyInfoV4;
import com.brisarex.dortara.web.verify.SignatureValidationStatus;
import com.brisarex.dortara.web.verify.verifyV5.CertificateInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.CertificatePathInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.SignatureStatusV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;
import com.brisarex.dortara.xml.serialization.XmlSerializer;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import app.security.strings.SecurityStringBundles;
import app.ui.Services;
import app.validation.ValidationReports;

import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.crypto.CertificateTypeChecker;
import timestamptype.TimestampTypeInfo;

import eu.europa.esig.dss.diagnostic.SignatureWrapper;
import eu.europa.esig.dss.diagnostic.TimestampWrapper;
import eu.europa.esig.dss.diagnostic.jaxb.XmlSignature;
import eu.europa.esig.dss.diagnostic.jaxb.XmlSignatureProductionPlace;
import eu.europa.esig.dss.enumerations.CommitmentTypeEnum;
import eu.europa.esig.dss.enumerations.SignatureForm;
import eu.europa.esig.dss.enumerations.SignatureQualification;
import eu.europa.esig.dss.enumerations.SubIndication;
import eu.europa.esig.dss.model.signature.CommitmentTypeIndication;
import eu.europa.esig.dss.model.signature.SignaturePolicy;
import eu.europa.esig.dss.pades.validation.PAdESSignature;
import eu.europa.esig.dss.spi.DSSUtils;
import eu.europa.esig.dss.spi.signature.AdvancedSignature;
import eu.europa.esig.validationreport.enums.TypeOfProof;
import eu.europa.esig.validationreport.jaxb.POEType;
import eu.europa.esig.validationreport.jaxb.SignatureValidationReportType;
import eu.europa.esig.validationreport.jaxb.ValidationObjectType;
import eu.europa.esig.validationreport.jaxb.ValidationStatusType;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.sourceforge.migbase64.Base64;

/**
 * Holds one signature plus the report entries that describe it; each instance serves one
 * signature, and buildStatus can be called on it repeatedly because it reads only the final fields
 * and the inherited state.
 */
public class SignatureStatusBuilder extends VerificationBase<SignatureStatusV5> {

    /**
     * The DSS signature being described; its id is the key used to find the matching entry in
     * every report below.
     */
    protected final AdvancedSignature                                 signature;
    /**
     * Entry of the ETSI validation report for this signature, the source of the best signature
     * time, the signed attributes and the main indication.
     */
    protected final SignatureValidationReportType                     validationReport;
    /**
     * Diagnostic-data JAXB model entry for this signature, used for the certificate chain,
     * signature scopes, claimed signing time, production place and file name.
     */
    protected final XmlSignature                                      diagnosticSignature;
    /**
     * Diagnostic-data wrapper view of the same signature, used only to reach the signing
     * certificate binaries.
     */
    protected final SignatureWrapper                                  signatureWrapper;
    /**
     * Detailed-report entry for this signature, read for the archival-data conclusion warnings and
     * errors.
     */
    protected final eu.europa.esig.dss.detailedreport.jaxb.XmlSignature detailedSignature;

    /**
     * Each lookup takes the first report entry whose id equals sig.getId(); Optional.get() throws
     * NoSuchElementException when a report has no entry for that id, so the constructor fails
     * unless all four reports describe this signature.
     */
    public SignatureStatusBuilder(AdvancedSignature sig, ValidationReports reports, List<VerifyDetailEnumV5> verifyDetails) {
        super(reports, verifyDetails);
        this.signature = sig;
        this.validationReport = reports.etsiReportWrapperSupplier
                .get()
                .getValidationReport()
                .getSignatureValidationReport()
                .stream()
                .filter(svr -> svr.getSignatureIdentifier().getId().equals(sig.getId()))
                .findFirst()
                .get();
        this.diagnosticSignature = reports.diagnosticDataWrapperSupplier
                .get()
                .getXmlModel()
                .getSignatures()
                .stream()
                .filter(svr -> svr.getId().equals(sig.getId()))
                .findFirst()
                .get();
        this.signatureWrapper = reports.diagnosticDataWrapperSupplier
                .get()
                .getValue()
                .getSignatures()
                .stream()
                .filter(svr -> svr.getId().equals(sig.getId()))
                .findFirst()
                .get();
        this.detailedSignature = reports.detailedReportWrapperSupplier
                .get()
                .getValue()
                .getSignatures()
                .stream()
                .filter(svr -> svr.getId().equals(sig.getId()))
                .findFirst()
                .get();
    }

    public XmlSignature getDiagnosticSignature() {
        return this.diagnosticSignature;
    }

    /**
     * Fills the result field by field; buildCertificatePathInfo must run before
     * computeValidationStatus and the eIDAS fallback, which both read
     * sst.getCertificatePathInfo(), and the signature status must be set before buildWarnings
     * reads it.
     */
    public SignatureStatusV5 buildStatus() {
        SignatureStatusV5 sst = new SignatureStatusV5();
        sst.setSignatureFilename(getSignatureFilename2());
        sst.setCommitments(buildCommitments());
        sst.setIdentifier(getSignatureId());
        sst.setDescription(getCryptographicVerificationDescription());
        // Signed attributes are serialized only when the caller requested the SignedAttributes
        // detail; otherwise the field stays unset.
        if (details.contains(VerifyDetailEnumV5.SignedAttributes)) {
            sst.setSignedAttributes(buildSignedAttributes());
        }
        sst.setSignedDocuments(buildSignedDocuments());
        sst.setTimeFromTS(isTimeFromTimestamp());
        sst.setSignatureFormat(buildSignatureFormat());
        sst.setBaselineProfileLevel(getBaselineProfileLevel());
        sst.setBasicSignature(buildBasicSignature());
        sst.setDsid(VerifyResultConverter.toDigestImprint(signature.getSignatureValue()));
        sst.setValidationTime(getValidationTime());
        sst.setSigningTime(getSigningTime());
        sst.setSignerPolicy(getSignerPolicy());
        sst.setVerifierPolicy(getVerifierPolicy());
        sst.setCertificatePathInfo(buildCertificatePathInfo());
        sst.setSignatureTimeStamps(buildSignatureTimeStamps());
        sst.setArchiveTimeStamps(buildArchiveTimeStamps());
        sst.setContentTimeStamps(buildContentTimeStamps());
        sst.setSignaturePlace(buildSignaturePlace());
        sst.setSignatureStatus(computeValidationStatus(sst.getCertificatePathInfo()));

        // Starts from the qualification the detailed report assigned; the checks below may replace
        // it only when that result is Other.
        EidasSignatureTypeEnum eidasSignatureType = computeEidasSignatureType();

        // Only when the type resolves to Other and the certificate path is valid,
        // try to derive the type from the signing certificate
        if (EidasSignatureTypeEnum.Other.equals(eidasSignatureType)
                && CertificatePathStatusEnum.Valid.equals(sst.getCertificatePathInfo().getCertificatePathStatus())) {
            // Certificate-based resolution replaces the report result only when the path status is
            // Valid, so an Other result with an invalid or incomplete path is kept as Other.
            eidasSignatureType = determineEidasTypeFromCertificate();

            // Fall back to the QC types of the first certificate in the path
            if (EidasSignatureTypeEnum.Other.equals(eidasSignatureType) && sst.getCertificatePathInfo().getCertificatePath() != null
                    && !sst.getCertificatePathInfo().getCertificatePath().isEmpty()) {
                // Takes the first entry of the path; the null and isEmpty checks above guard this
                // get(0).
                CertificateInfoV5 certInfo = sst.getCertificatePathInfo().getCertificatePath().get(0);

                if (certInfo.getQcTypes() != null) {

                    // The esign QC type is checked first, so a certificate listing both QC types
                    // ends up QualifiedESignature; a certificate with neither stays Other.
                    if (certInfo.getQcTypes().contains("0.4.0.1862.1.6.1")) {
                        // QcType id-etsi-qct-esign
                        eidasSignatureType = EidasSignatureTypeEnum.QualifiedESignature;
                    } else if (certInfo.getQcTypes().contains("0.4.0.1862.1.6.2")) {
                        // QcType id-etsi-qct-eseal
                        eidasSignatureType = EidasSignatureTypeEnum.QualifiedESeal;
                    }
                }
            }
        }

        sst.setEidasSignatureType(eidasSignatureType);

        sst.setWarnings(buildWarnings(sst.getSignatureStatus()));
        sst.setPdfSignatureParameters(buildPdfSignatureParameters());
        return sst;
    }

    /**
     * Builds the warning list in a fixed order: the optional invalid-signature message first, then
     * archival-data conclusion warnings, then its errors.
     */
    private List<String> buildWarnings(SignatureValidationStatus sigStatus) {
        List<String> warnings = new LinkedList<>();
        if (sigStatus == SignatureValidationStatus.INVALID) {
            // The localized invalid-signature warning is added only when the status is INVALID and
            // the validation requirements options are not enabled.
            if (!com.brisarex.dortara.dss.validation.requirements.ValidationRequirements.getInstance().getOptions().isEnabled()) {
                SecurityStringBundles securityStrings = Services.securityStrings;
                warnings.add(app.security.strings.SecurityStringBundles.warnings.signatureValueIsInvalid());
            }
        }
        // Each warning and error from the archival-data conclusion is tagged with its kind; for
        // example, an error with value "X" is added as "fail:X".
        this.detailedSignature.getValidationProcessArchivalData().getConclusion().getWarnings().forEach(x -> warnings.add("warn:" + x.getValue()));
        this.detailedSignature.getValidationProcessArchivalData().getConclusion().getErrors().forEach(x -> warnings.add("fail:" + x.getValue()));
        return warnings;
    }

    /**
     * A null indication list becomes an empty list, and identifiers that match no known commitment
     * type are dropped, so the result may be shorter than the input or empty.
     */
    private List<CommitmentEnum> buildCommitments() {

        return Optional.fromNullable(signature.getCommitmentTypeIndications())
                .or(ImmutableList.of())
                .stream()
                .map(CommitmentTypeIndication::getIdentifier)
                .map(this::getCommitmentTypeEnum)
                .filter(Objects::nonNull)
                .map(CommitmentEnum::fromDssValue)
                .collect(Collectors.toList());
    }

    /**
     * Matches the identifier against either the OID or the URI of each DSS commitment type and
     * returns the first match in enum order, or null when none matches.
     */
    private CommitmentTypeEnum getCommitmentTypeEnum(String identifier) {
        return Arrays.stream(CommitmentTypeEnum.values())
                .filter(cte -> cte.getOid().equals(identifier) || cte.getUri().equals(identifier))
                .findFirst()
                .orElse(null);
    }

    private String getSignatureId() {
        return signature.getId();
    }

    /**
     * Uses the toString form of the cryptographic verification object as the description text.
     */
    private String getCryptographicVerificationDescription() {
        return signature.getSignatureCryptographicVerification().toString();
    }

    /**
     * Converts every signed attribute of the ETSI report entry, in report order, into a
     * base64-encoded XML attribute record.
     */
    private List<SignatureAttributeInfo> buildSignedAttributes() {
        return validationReport
                .getSignatureAttributes()
                .getSigningTimeOrSigningCertificateOrDataObjectFormat()
                .stream()
                .map(x -> ValidationConverter.toSignatureAttributeInfo(x))
                .collect(Collectors.toList());
    }

    /**
     * For PDF input, the list holds only the signature's own id; for other input it holds the
     * signer-data ids of the signature scopes.
     */
    private List<String> buildSignedDocuments() {
        if (context.isPdf()) {
            return ImmutableList.of(signature.getId());
        } else {
            return diagnosticSignature.getSignatureScopes()
                    .stream()
                    .filter(s -> {
                        // Scopes whose name starts with "META-INF" are skipped, so they never
                        // appear among the signed documents.
                        return !s.getName().startsWith("META-INF");
                    })
                    .map(ss -> {
                        return ss.getSignerData().getId();
                    })
                    .collect(Collectors.toList());
        }
    }

    /**
     * Maps five DSS signature forms one to one onto the result enum; for example,
     * SignatureForm.JAdES gives SignatureFormatEnumV5.JAdES, and any other form throws
     * UnsupportedOperationException.
     */
    private SignatureFormatEnumV5 buildSignatureFormat() {
        ImmutableMap<SignatureForm, SignatureFormatEnumV5> supported = ImmutableMap.of(SignatureForm.CAdES, SignatureFormatEnumV5.CAdES, SignatureForm.XAdES, SignatureFormatEnumV5.XAdES,
                SignatureForm.PAdES, SignatureFormatEnumV5.PAdES, SignatureForm.JAdES, SignatureFormatEnumV5.JAdES, SignatureForm.PKCS7, SignatureFormatEnumV5.PKCS7);

        if (supported.keySet().contains(signature.getSignatureForm())) {
            return supported.get(signature.getSignatureForm());
        }
        throw new UnsupportedOperationException("Nepodporovaný formát podpisu pre SignatureFormatEnumV5: " + signature.getSignatureForm());
    }

    private String getBaselineProfileLevel() {
        // Returns the level up to which the signature data has been found
        return signature.getDataFoundUpToLevel().toString();
    }

    /**
     * Copies the algorithm names and the intact/valid flags of the cryptographic check; the digest
     * algorithm name is left unset when the signature reports none, and the raw signature value is
     * stored base64-encoded.
     */
    private BasicSignatureInfoV4 buildBasicSignature() {
        BasicSignatureInfoV4 bas = new BasicSignatureInfoV4();
        if (signature.getDigestAlgorithm() != null) {
            bas.setDigestAlgorithm(signature.getDigestAlgorithm().getName());
        }
        bas.setDigestValid(ThreeStateEnum.fromBoolean(signature.getSignatureCryptographicVerification().isSignatureIntact()));
        bas.setEncryptionAlgorithm(signature.getEncryptionAlgorithm().getName());
        bas.setSignatureValid(ThreeStateEnum.fromBoolean(signature.getSignatureCryptographicVerification().isSignatureValid()));
        bas.setSignatureValue(AesUtils.encodeBase64(signature.getSignatureValue()));
        return bas;
    }

    /**
     * Returns true only when the best signature time is a VALIDATION proof whose
     * proof-of-existence object references a validation object with an id starting with "T-".
     */
    private boolean isTimeFromTimestamp() {
        final POEType bestSignatureTime = this.validationReport.getValidationTimeInfo().getBestSignatureTime();

        Predicate<POEType> content = p -> TypeOfProof.VALIDATION.equals(p.getTypeOfProof());

        // The predicate ignores its argument and reads the captured bestSignatureTime, which is
        // the same object it is applied to below; a missing POE object or reference list yields
        // false.
        Predicate<POEType> fromTs = p -> {
            if (bestSignatureTime.getPOEObject() != null && bestSignatureTime.getPOEObject().getVOReference() != null) {
                // Only references that are ValidationObjectType instances are examined; for
                // example, a reference id "T-1" yields true, and an id without the "T-" prefix
                // does not.
                return bestSignatureTime.getPOEObject().getVOReference().stream().filter(x -> x instanceof ValidationObjectType).map(x -> (ValidationObjectType) x)
                        .anyMatch(x -> x.getId().startsWith("T-"));
            } else {
                return false;
            }
        };

        return content.apply(bestSignatureTime) && fromTs.apply(bestSignatureTime);

    }

    /**
     * The best signature time from the ETSI report is the reference time for the certificate path,
     * including the revocation-date comparison in computeCertificatePathStatus.
     */
    private Date getValidationTime() {
        return this.validationReport.getValidationTimeInfo().getBestSignatureTime().getPOETime();
    }

    /**
     * The claimed signing time comes from the signature itself, so it can differ from the
     * validation time above.
     */
    private Date getSigningTime() {
        return this.diagnosticSignature.getClaimedSigningTime();
    }

    private SignaturePolicyInfoV4 getSignerPolicy() {
        return buildSignerPolicy();
    }

    /**
     * The verifier policy is always null; only the signer policy is filled.
     */
    private SignaturePolicyInfoV4 getVerifierPolicy() {
        return null;
    }

    /**
     * Returns null when the signature has no policy; the policy content bytes are copied only when
     * the PolicyData detail was requested and content is present, while the identifier is always
     * set.
     */
    private SignaturePolicyInfoV4 buildSignerPolicy() {
        SignaturePolicy signaturePolicy = signature.getSignaturePolicy();
        if (signaturePolicy != null) {
            SignaturePolicyInfoV4 signerPolicy = new SignaturePolicyInfoV4();
            if (details.contains(VerifyDetailEnumV5.PolicyData)) {
                if (signaturePolicy.getPolicyContent() != null) {
                    signerPolicy.setContent(DSSUtils.toByteArray(signaturePolicy.getPolicyContent()));
                }
            }
            signerPolicy.setOid(signaturePolicy.getIdentifier());
            return signerPolicy;
        }
        return null;
    }

    /**
     * Times the conversion of the diagnostic certificate chain under the "certpath" phase and then
     * derives the path status from the converted entries.
     */
    private CertificatePathInfoV5 buildCertificatePathInfo() {
        long stampWatch = VerifyPhases.startPhase("certpath");

        // Each chain certificate is converted in chain order with the best signature time as
        // reference, so the path list keeps the chain order that computeCertificatePathStatus
        // relies on.
        List<CertificateInfoV5> certificatePath = diagnosticSignature.getCertificateChain()
                .stream()
                .map(cert -> new CertificateInfoBuilder(cert.getCertificate(), context, details, getValidationTime()).buildInfo())
                .collect(Collectors.toList());

        VerifyPhases.endPhase("certpath", stampWatch);

        CertificatePathInfoV5 cpi = new CertificatePathInfoV5();
        cpi.setCertificatePath(certificatePath);
        cpi.setCertificatePathStatus(computeCertificatePathStatus(certificatePath, getValidationTime()));
        return cpi;
    }

    /**
     * Collects ids of timestamps that list this signature among their timestamped objects and
     * whose type covers the signature, excluding archival types; buildArchiveTimeStamps uses the
     * same filters but keeps only archival types, so a timestamp lands in at most one list.
     */
    private List<String> buildSignatureTimeStamps() {
        return context.diagnosticDataWrapperSupplier.get()
                .getValue()
                .getTimestampList()
                .stream()
                .filter(x -> x.getTimestampedObjects().stream().filter(t -> t.getToken().getId().equals(signature.getId())).findAny().isPresent())
                .filter(x -> x.getType().coversSignature())
                .filter(x -> !x.getType().isArchivalTimestamp())
                .map(TimestampWrapper::getId)
                .collect(Collectors.toList());
    }

    private List<String> buildArchiveTimeStamps() {
        return context.diagnosticDataWrapperSupplier.get()
                .getValue()
                .getTimestampList()
                .stream()
                .filter(x -> x.getTimestampedObjects().stream().filter(t -> t.getToken().getId().equals(signature.getId())).findAny().isPresent())
                .filter(x -> x.getType().coversSignature())
                .filter(x -> x.getType().isArchivalTimestamp())
                .map(TimestampWrapper::getId)
                .collect(Collectors.toList());
    }

    /**
     * Content timestamps come from the signature object rather than the diagnostic data and are
     * reported by their XML id form.
     */
    private List<String> buildContentTimeStamps() {
        return signature.getContentTimestamps().stream().map(token -> token.getDSSId().asXmlId()).collect(Collectors.toList());
    }

    /**
     * Only PAdES signatures get parameters: the signature dictionary reason becomes the path, with
     * null turned into an empty string, and the location becomes the name, which may stay null;
     * other forms return null.
     */
    private SigningProfileHolder buildPdfSignatureParameters() {
        if (signature instanceof PAdESSignature) {
            SigningProfileHolder holder = new SigningProfileHolder();
            String path = ((PAdESSignature) signature).getPdfRevision().getPdfSigDictInfo().getReason();
            holder.setPath(path == null ? "" : path);
            holder.setName(((PAdESSignature) signature).getPdfRevision().getPdfSigDictInfo().getLocation());
            return holder;
        }
        return null;
    }

    /**
     * Returns null when the signature carries no production place; otherwise copies city, country,
     * postal code and state or province.
     */
    private SignaturePlaceInfo buildSignaturePlace() {
        XmlSignatureProductionPlace place = this.diagnosticSignature.getSignatureProductionPlace();
        if (place != null) {
            SignaturePlaceInfo spi = new SignaturePlaceInfo();
            spi.setCity(place.getCity());
            spi.setCountryName(place.getCountryName());
            spi.setPostalCode(place.getPostalCode());
            spi.setStateOrProvince(place.getStateOrProvince());
            return spi;
        }
        return null;
    }

    /**
     * All four cryptographic checks must pass, or the result is INVALID without consulting the
     * report.
     */
    private SignatureValidationStatus computeValidationStatus(CertificatePathInfoV5 certificatePathInfo) {
        boolean isValid = signature.getSignatureCryptographicVerification().isReferenceDataFound()
                && signature.getSignatureCryptographicVerification().isReferenceDataIntact()
                && signature.getSignatureCryptographicVerification().isSignatureIntact()
                && signature.getSignatureCryptographicVerification().isSignatureValid();
        if (isValid) {
            // The report's main indication decides the status only when the certificate path is
            // Valid; any other path status yields INCOMPLETE_VALIDATION, even when the report
            // indication would map to INVALID.
            final SignatureValidationStatus signatureValidationStatus = ValidationConverter
                    .toSignatureValidationStatus(this.validationReport.getSignatureValidationStatus());
            if (CertificatePathStatusEnum.Valid.equals(certificatePathInfo.getCertificatePathStatus())) {
                return signatureValidationStatus;
            }
            return SignatureValidationStatus.INCOMPLETE_VALIDATION;

        } else {
            return SignatureValidationStatus.INVALID;
        }
    }

    /**
     * Folds the DSS signature qualification into five eIDAS types; indeterminate variants map to
     * the same type as their determined counterparts, a missing qualification and NA give Other,
     * and a qualification not listed here throws.
     */
    private EidasSignatureTypeEnum computeEidasSignatureType() {
        SignatureQualification sq = context.detailedReportWrapperSupplier.get().getValue().getSignatureQualification(signature.getId());
        if (sq == null) {
            return EidasSignatureTypeEnum.Other;
        }

        switch (sq) {

        case QESIG:
        case INDETERMINATE_QESIG:
            return EidasSignatureTypeEnum.QualifiedESignature;

        case QESEAL:
        case INDETERMINATE_QESEAL:
            return EidasSignatureTypeEnum.QualifiedESeal;

        case ADESIG_QC:
        case ADESIG:
        case INDETERMINATE_ADESIG_QC:
        case INDETERMINATE_ADESIG:
            return EidasSignatureTypeEnum.AdvancedESignature;

        case ADESEAL_QC:
        case ADESEAL:
        case INDETERMINATE_ADESEAL_QC:
        case INDETERMINATE_ADESEAL:
            return EidasSignatureTypeEnum.AdvancedESeal;

        case NOT_ADES_QC_QSCD:
        case NOT_ADES_QC:
        case NOT_ADES:
        case INDETERMINATE_UNKNOWN:
        case INDETERMINATE_UNKNOWN_QC:
        case INDETERMINATE_UNKNOWN_QC_QSCD:
        case UNKNOWN:
        case UNKNOWN_QC:
        case UNKNOWN_QC_QSCD:
            return EidasSignatureTypeEnum.ESignature;

        case NA:
            return EidasSignatureTypeEnum.Other;

        default:
            throw new RuntimeException("neznamy typ signature qualification");
        }

    }

    /**
     * Resolves the eIDAS type from the signing certificate when the detailed report gives Other;
     * without a signing certificate it returns Other.
     */
    private EidasSignatureTypeEnum determineEidasTypeFromCertificate() {
        // The baseline flag is true when the reached level's text ends with -B, -T, -LT or -LTA;
        // for example, a level printing as "PAdES-BASELINE-LT" gives true.
        boolean baseline = signature.getDataFoundUpToLevel().toString().endsWith("-B") || signature.getDataFoundUpToLevel().toString().endsWith("-T")
                || signature.getDataFoundUpToLevel().toString().endsWith("-LT") || signature.getDataFoundUpToLevel().toString().endsWith("-LTA");

        if (signatureWrapper.getSigningCertificate() == null) {
            return EidasSignatureTypeEnum.Other;
        }
        byte[] binaries = signatureWrapper.getSigningCertificate().getBinaries();
        CertificateHolder certificate = CertificateHolder.parse(binaries);
        CertificateTypeChecker checker = CertificateTypeChecker.of(certificate);
        TimestampTypeInfo type = TimestampTypeInfo.create(certificate);
        List<String> oids = certificate.getExtensions().getQCTypes().stream().map(identifier -> identifier.getId()).collect(Collectors.toList());

        // With the esign or eseal QC type, the qualified variant needs both isQualified and isQscd
        // from the checker; if either is false the advanced variant is returned.
        if (oids.contains("0.4.0.1862.1.6.1")) {
            return checker.isQualified() && checker.isQscd() ? EidasSignatureTypeEnum.QualifiedESignature : EidasSignatureTypeEnum.AdvancedESignature;
        } else if (oids.contains("0.4.0.1862.1.6.2")) {
            return checker.isQualified() && checker.isQscd() ? EidasSignatureTypeEnum.QualifiedESeal : EidasSignatureTypeEnum.AdvancedESeal;
        } else {
            // Without either QC type, hasTypeOne and hasTypeTwo choose which of the two boolean
            // flags passed to resolveEidasSignatureType is true; when neither holds, the checker
            // resolves the type from the baseline flag alone.
            if (type.hasTypeOne()) {
                return EidasSignatureTypeEnum.resolveEidasSignatureType(certificate.getExtensions().getQCTypes(), checker.isQualified(), checker.isQscd(), true, false, baseline);
            } else if (type.hasTypeTwo()) {
                return EidasSignatureTypeEnum.resolveEidasSignatureType(certificate.getExtensions().getQCTypes(), checker.isQualified(), checker.isQscd(), false, true, baseline);
            } else {
                return checker.resolveType(baseline);
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failing one decides the status; an empty path has
     * no explicitly trusted entry and so returns InvalidTrustPoint.
     */
    public static CertificatePathStatusEnum computeCertificatePathStatus(List<CertificateInfoV5> certificatePath, Date validationTime) {
        // An INVALID_SIGNATURE status anywhere in the full path, even past the trust point, makes
        // the whole path InvalidCertificate.
        if (certificatePath.stream().filter(p -> ImmutableList.of(CertificateStatusEnum.INVALID_SIGNATURE).contains(p.getCertificateStatus())).findAny().isPresent()) {
            return CertificatePathStatusEnum.InvalidCertificate;
        }
        if (!certificatePath.stream().filter(p -> ThreeStateEnum.TRUE.equals(p.getExplicitlyTrusted())).findAny().isPresent()) {
            return CertificatePathStatusEnum.InvalidTrustPoint;
        }
        // Keeps entries up to and including the first explicitly trusted one; for example, for
        // [leaf, trusted intermediate, root], only leaf and intermediate are checked below.
        List<CertificateInfoV5> trustedCertificatePath = new LinkedList<>();
        for (CertificateInfoV5 cert : certificatePath) {
            trustedCertificatePath.add(cert);
            if (ThreeStateEnum.TRUE.equals(cert.getExplicitlyTrusted())) {
                break;
            }
        }
        // A revoked entry counts only when its revocation date is strictly before the validation
        // time; revocation on or after that time leaves the path acceptable.
        if (trustedCertificatePath.stream()
                .filter(cpi -> CertificateStatusEnum.REVOKED == cpi.getCertificateStatus() && cpi.getRevocationDate().before(validationTime)).findAny()
                .isPresent()) {
            return CertificatePathStatusEnum.InvalidCertificate;
        }
        // Incomplete automatic validation is checked before plain incomplete validation, so a path
        // with both reports IncompleteAutomaticValidation.
        if (trustedCertificatePath.stream().filter(cpi -> ImmutableList.of(CertificateStatusEnum.INCOMPLETE_AUTOMATIC_VALIDATION).contains(cpi.getCertificateStatus()))
                .findAny().isPresent()) {
            return CertificatePathStatusEnum.IncompleteAutomaticValidation;
        }
        if (trustedCertificatePath.stream().filter(p -> ImmutableList.of(CertificateStatusEnum.INCOMPLETE_VALIDATION).contains(p.getCertificateStatus())).findAny().isPresent()) {
            return CertificatePathStatusEnum.IncompleteValidation;
        }

        return CertificatePathStatusEnum.Valid;

    }

    /**
     * Returns only the last name component of the diagnostic signature file name, dropping any
     * directory part, or null when no file name is recorded.
     */
    private String getSignatureFilename2() {
        String sigFile = getDiagnosticSignature().getSignatureFilename();
        if (sigFile != null) {
            return new File(sigFile).getName();
        } else {
            return null;
        }
    }

    public static class ValidationConverter {

        /**
         * Maps the ETSI main indication: passed values give VALID, failed values give INVALID,
         * INDETERMINATE with a TRY_LATER sub-indication gives INCOMPLETE_VALIDATION and otherwise
         * UNABLE_TO_VERIFY, and any unlisted indication throws.
         */
        public static SignatureValidationStatus toSignatureValidationStatus(ValidationStatusType source) throws RuntimeException {
            switch (source.getMainIndication()) {
            case TOTAL_PASSED:
            case PASSED:
                return SignatureValidationStatus.VALID;
            case INDETERMINATE:
                if (source.getSubIndication().stream().anyMatch(si -> si == SubIndication.TRY_LATER)) {
                    return SignatureValidationStatus.INCOMPLETE_VALIDATION;
                } else {
                    return SignatureValidationStatus.UNABLE_TO_VERIFY;
                }
            case NO_SIGNATURE_FOUND:
                return SignatureValidationStatus.UNABLE_TO_VERIFY;
            case TOTAL_FAILED:
            case FAILED:
                return SignatureValidationStatus.INVALID;
            default:
                throw new RuntimeException("invalid value for indication attribute");
            }
        }

        /**
         * Parses DER or PEM bytes with the standard X.509 CertificateFactory; IO and certificate
         * errors are rethrown unchecked by Throwables.propagate, so callers see no checked
         * exception.
         */
        public static X509Certificate parseCertificate(byte[] rawCertificate) {
            try (ByteArrayInputStream is = new ByteArrayInputStream(rawCertificate)) {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                return (X509Certificate) cf.generateCertificate(is);
            } catch (IOException | CertificateException e) {
                throw Throwables.propagate(e);
            }
        }

        /**
         * Marshals the element value to XML under the root name "AttributeObject", encodes the
         * UTF-8 bytes as base64 with the line-separator flag set, and records the element's local
         * name as the attribute name; marshalling or IO failures are wrapped in RuntimeException.
         */
        public static SignatureAttributeInfo toSignatureAttributeInfo(JAXBElement<?> jaxbElement) {
            try {
                String xmlstring = XmlSerializer.marshal(jaxbElement.getValue(), "AttributeObject");

                return new SignatureAttributeInfo(jaxbElement.getName().getLocalPart(), SignatureAttributeInfo.ENCODING.XML_BASE64,
                        Base64.encodeToString(xmlstring.getBytes("UTF-8"), true));

            } catch (IOException | JAXBException e) {
                throw new RuntimeException(e);
            }
        }

    }

}
