/*
 * Assembles a V5 verification result from validation reports and the original document, filling
 * each section from reports held in the inherited context and gated by the requested detail flags.
 * build() runs the extraction steps in a fixed order and times each one with paired VerifyPhases
 * calls under a named key. Per-signature, per-timestamp, signed-document and trusted-list entries
 * are delegated to dedicated builder and mapper classes. Timestamps are included only when their
 * detail flag is set, and signature attachments only when it is set and the input is not a PDF.
 */
package app.verify;

import com.brisarex.common.VerifyPhases;
import com.brisarex.dortara.dss.validation.requirements.TlSummaryAccessor;
import com.brisarex.dortara.dss.validation.requirements.TrustedListManager;
import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.verify.VerifyResult;
import com.brisarex.dortara.web.verify.verifyV5.SignatureStatusV5;
import com.brisarex.dortara.web.verify.verifyV5.SignedDocumentV5;
import com.brisarex.dortara.web.verify.verifyV5.TimeStampStatusV5;
import com.brisarex.dortara.web.verify.verifyV5.TrustedListInfoV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyDetailEnumV5;
import com.brisarex.dortara.web.verify.verifyV5.VerifyServiceResultV5;

import com.brisarex.dortara.crypto.DigestUtil;

import app.validation.ValidationReports;

import eu.europa.esig.dss.diagnostic.TimestampWrapper;
import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.simplereport.jaxb.XmlSemantic;
import eu.europa.esig.dss.spi.DSSUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class VerifyServiceResultBuilder extends VerificationBase<VerifyServiceResultV5> {

    /**
     * The original input, hashed at the end of build to fill the digest fields.
     */
    private final DSSDocument document;

    public VerifyServiceResultBuilder(DSSDocument document, ValidationReports reports, List<VerifyDetailEnumV5> verifyDetails) {
        super(reports, verifyDetails);

        this.document = document;
    }

    public VerifyServiceResultV5 build() {
        VerifyServiceResultV5 serviceResult = new VerifyServiceResultV5();

        // Each timed step is bracketed by startPhase and endPhase with the same key, passing back
        // the value startPhase returned. Setting the result is the only step left untimed.
        long verifyPhase = VerifyPhases.startPhase("extraction.filename");
        serviceResult.setFileName(extractFileName());
        VerifyPhases.endPhase("extraction.filename", verifyPhase);

        serviceResult.setResult(extractResult());

        verifyPhase = VerifyPhases.startPhase("extraction.signatures");
        serviceResult.setSignatures(extractSignatures());
        VerifyPhases.endPhase("extraction.signatures", verifyPhase);

        verifyPhase = VerifyPhases.startPhase("extraction.description");
        serviceResult.setDescription(extractDescription());
        VerifyPhases.endPhase("extraction.description", verifyPhase);

        // Timestamps are split by type. Signature timestamps must cover the signature and not be
        // archival, so an archival stamp lands only in the archive list, while content timestamps
        // are filtered separately.
        if (details.contains(VerifyDetailEnumV5.Timestamps)) {
            verifyPhase = VerifyPhases.startPhase("extraction.timestamps");
            serviceResult.setSignatureTimestamps(extractTimeStamps(w -> w.getType().coversSignature() && !w.getType().isArchivalTimestamp()));
            serviceResult.setContentTimestamps(extractTimeStamps(w -> w.getType().isContentTimestamp()));
            serviceResult.setArchiveTimestamps(extractTimeStamps(w -> w.getType().isArchivalTimestamp()));
            VerifyPhases.endPhase("extraction.timestamps", verifyPhase);
        }

        verifyPhase = VerifyPhases.startPhase("extraction.documents");
        // One extraction feeds two lists: documents with an identifier become signed documents,
        // and those without one become attachments.
        var signedDocuments = extractSignedDocuments();

        serviceResult.setSignedDocuments(filterWithIdentifier(signedDocuments));

        // Attachments are never set for PDF input, and for other input only when requested;
        // otherwise the field stays unset.
        if (!context.isPdf() && details.contains(VerifyDetailEnumV5.SignatureAttachments)) {
            serviceResult.setSignatureAttachments(filterWithoutIdentifier(signedDocuments));
        }
        VerifyPhases.endPhase("extraction.documents", verifyPhase);

        verifyPhase = VerifyPhases.startPhase("extraction.tlinfos");
        serviceResult.setTrustedListInfos(extractTrustedListInfos());
        VerifyPhases.endPhase("extraction.tlinfos", verifyPhase);

        verifyPhase = VerifyPhases.startPhase("extraction.digest");
        try {

            // Hashes the whole original document with SHA-256, addressed by its OID, and records
            // the algorithm name beside it. An unavailable algorithm is rethrown as an unchecked
            // exception.
            serviceResult.setOriginalDocumentDigestValue(DigestUtil.digest(DigestAlgorithm.SHA256.getOid(), DSSUtils.toByteArray(document)));
            serviceResult.setOriginalDocumentDigestMethod(DigestAlgorithm.SHA256.getName());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        VerifyPhases.endPhase("extraction.digest", verifyPhase);

        return serviceResult;
    }

    public String extractFileName() {
        return context.simpleReportSupplier.get().getDocumentFilename();
    }

    /**
     * Always returns OK regardless of the reports.
     */
    public VerifyResult extractResult() {
        return VerifyResult.OK;
    }

    /**
     * Joins the semantic entries of the simple report, one per line.
     *
     * @return - description
     */
    public String extractDescription() {

        // Entries are separated by CRLF, and an empty semantic list gives an empty string.
        return context.simpleReportWrapperSupplier.get().getXmlModel().getSemantic().stream().map(XmlSemantic::getValue).collect(Collectors.joining("\r\n"));
    }

    public List<SignatureStatusV5> extractSignatures() {
        // Each signature from the context gets its own SignatureStatusBuilder, in the context's
        // signature order.
        return context.getSignatures().stream().map(s -> new SignatureStatusBuilder(s, context, details).buildStatus()).collect(Collectors.toList());
    }

    private List<TimeStampStatusV5> extractTimeStamps(Predicate<TimestampWrapper> predicate) {
        var diagnosticData = context.diagnosticDataWrapperSupplier.get().getValue();

        // Every timestamp in the diagnostic data is tested against the predicate independently, so
        // one stamp appears in each list whose predicate accepts it.
        return diagnosticData.getTimestampList().stream().filter(predicate::test).map(t -> new TimestampStatusBuilder(t, context, details).toTimeStampStatus()).collect(Collectors.toList());
    }

    private List<SignedDocumentV5> extractSignedDocuments() {
        return new SignedDocumentBuilder(context, details).getDocuments();
    }

    private List<SignedDocumentV5> filterWithIdentifier(List<SignedDocumentV5> list) {
        return list.stream().filter(e -> e.getIdentifier() != null).collect(Collectors.toList());
    }

    private List<Attachment> filterWithoutIdentifier(List<SignedDocumentV5> list) {
        return list.stream().filter(e -> e.getIdentifier() == null).collect(Collectors.toList());
    }

    /**
     * Adds the first LOTL info from the global trusted-list summary first, if one is present. It
     * is followed by one entry per trusted list in this validation's diagnostic data.
     */
    public List<TrustedListInfoV5> extractTrustedListInfos() {
        List<TrustedListInfoV5> infos = new ArrayList<>();

        TlSummaryAccessor summary = TrustedListManager.getInstance().getSummaryInfo();

        if (summary.getFirstLotlInfo().isPresent()) {
            infos.add(TrustedListInfoMapper.fromTLInfo(summary.getFirstLotlInfo().get()));
        }

        infos.addAll(context.diagnosticDataWrapperSupplier.get().getValue().getTrustedLists().stream().map(t -> new TrustedListInfoMapper(t, context).toTrustedListInfo()).collect(Collectors.toList()));

        return infos;
    }
}
