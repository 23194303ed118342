/*
 * Runs a fixed series of conformance checks for one named PDF signature and collects their
 * outcomes in an EidasConformance. The constructor decodes that signature's Contents string into a
 * CMS SignedData. validate then runs the CAdES, time-stamp, archive and DSS groups in that order,
 * and each group applies its check results and then calls applyRuleResults. The CMS-based checks
 * see only the one parsed signature, while the checks given the PdfReader work on the whole
 * document. Any exception during the groups marks the result unknown, and the groups after the
 * failing one do not run.
 */
package pades;

import cades.CadesSignatureParser;
import cades.ProhibitedSignedAttributeCheck;
import cades.SignerCertificateCheck;
import cades.SigningCertificateCheck;
import cades.SigningTimeCheck;
import com.brisarex.conformance.eidas.ConformanceValidator;
import com.brisarex.conformance.eidas.EidasConformance;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.cms.SignedData;

import archive.ArchiveTimestampCheck;
import dss.TimestampCertificateCheck;
import timestamp.TimestampChainCheck;
import timestamp.TimestampValidityCheck;
import validation.CheckResult;

public class PadesSignatureValidator extends ConformanceValidator {
    private final Logger logger = LogManager.getLogger(PadesSignatureValidator.class);

    private final PdfReader reader;
    /**
     * Holds at most one entry: the constructor adds the parsed signature once, and leaves the list
     * empty when parsing fails.
     */
    private final List<SignedData> signedDatas = new LinkedList<>();

    public PadesSignatureValidator(PdfReader reader, String signatureName) {
        this.reader = reader;
        AcroFields acroFields = reader.getAcroFields();
        PdfDictionary dict = acroFields.getSignatureDictionary(signatureName);
        PdfString contents = dict.getAsString(PdfName.CONTENTS);

        // getOriginalBytes gives the raw bytes of the Contents string to the CMS parser. A parse
        // failure is only logged, so construction still succeeds and validate later returns an
        // empty result.
        try {
            signedDatas.add(CadesSignatureParser.parse(contents.getOriginalBytes()));
        } catch (Exception e) {
            logger.error("Could not read Cades signature from PAdES", e);
        }
    }

    @Override
    public EidasConformance validate() {
        EidasConformance conformance = new EidasConformance();
        AcroFields fields = reader.getAcroFields();
        List<String> sigNames = fields.getSignatureNames();
        // With no signature fields or no parsed signature, the fresh conformance is returned
        // without running any check.
        if (sigNames == null || sigNames.isEmpty()) {
            return conformance;
        }
        if (signedDatas.isEmpty()) {
            return conformance;
        }

        try {
            runCadesChecks(conformance);
            runTimestampChecks(conformance);
            runArchiveChecks(conformance);
            runDssChecks(conformance);


        } catch (Exception e) {
            logger.catching(e);
            conformance.markUnknown();
        }

        return conformance;
    }

    private void runCadesChecks(EidasConformance conformance) {
        SigningCertificateCheck signingCertificateCheck = new SigningCertificateCheck();
        ProhibitedSignedAttributeCheck prohibitedSignedAttributeCheck = new ProhibitedSignedAttributeCheck();
        SignerCertificateCheck signerCertificateCheck = new SignerCertificateCheck();
        SigningTimeCheck signingTimeCheck = new SigningTimeCheck();

        conformance.applyResult(signingCertificateCheck, signingCertificateCheck.check(signedDatas));
        conformance.applyResult(prohibitedSignedAttributeCheck, prohibitedSignedAttributeCheck.check(signedDatas));
        conformance.applyResult(signerCertificateCheck, signerCertificateCheck.check(signedDatas));
        conformance.applyResult(signingTimeCheck, signingTimeCheck.check(reader));
        // Called once per group, after that group's results are applied.
        conformance.applyRuleResults();
    }

    private void runTimestampChecks(EidasConformance conformance) {
        TimestampValidityCheck timestampValidityCheck = new TimestampValidityCheck();
        TimestampChainCheck timestampChainCheck = new TimestampChainCheck();

        CheckResult validityResult = timestampValidityCheck.check(signedDatas);
        CheckResult chainResult = timestampChainCheck.check(reader);
        // Results are applied selectively. When exactly one check passes, only its passing result
        // is recorded and the failing one is dropped; for example, a valid validity result with an
        // invalid chain result applies only the validity result. When both fail, both failures are
        // recorded.
        if (validityResult.isValid() && chainResult.isValid()) {
            conformance.applyResult(timestampValidityCheck, validityResult);
            conformance.applyResult(timestampChainCheck, chainResult);
        } else if (validityResult.isValid()) {
            conformance.applyResult(timestampValidityCheck, validityResult);
        } else if (chainResult.isValid()) {
            conformance.applyResult(timestampChainCheck, chainResult);
        } else {
            conformance.applyResult(timestampValidityCheck, validityResult);
            conformance.applyResult(timestampChainCheck, chainResult);
        }
        conformance.applyRuleResults();
    }

    private void runArchiveChecks(EidasConformance conformance) {
        ArchiveTimestampCheck archiveTimestampCheck = new ArchiveTimestampCheck();
        conformance.applyResult(archiveTimestampCheck, archiveTimestampCheck.check(reader));
        conformance.applyRuleResults();
    }

    private void runDssChecks(EidasConformance conformance) {
        TimestampCertificateCheck timestampCertificateCheck = new TimestampCertificateCheck();
        conformance.applyResult(timestampCertificateCheck, timestampCertificateCheck.check(reader));
        conformance.applyRuleResults();
    }
}
