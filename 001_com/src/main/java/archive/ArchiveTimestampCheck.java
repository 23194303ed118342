/*
 * Checks the archive level of a PDF in two steps. The catalog must hold a DSS dictionary, and
 * TimestampChainCheck must find a document time-stamp. The first missing part sets the failure
 * message.
 */
package archive;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import timestamp.TimestampChainCheck;
import validation.CheckResult;
import validation.ValidationCheck;

/**
 * Archive (LTA) level of a PDF: a Document Security Store protected by a document time-stamp.
 */
public class ArchiveTimestampCheck implements ValidationCheck<PdfReader> {

    @Override
    public CheckResult check(PdfReader reader) {
        if (reader == null) {
            throw new IllegalArgumentException("pdfReader could not be null");
        }
        // The DSS test runs first, so a document lacking both parts gets only the DSS message.
        if (reader.getCatalog().getAsDict(new PdfName("DSS")) == null) {
            return CheckResult.fail("The document shall contain a Document Security Store (DSS) dictionary.");
        }
        if (!TimestampChainCheck.hasDocumentTimestamp(reader)) {
            return CheckResult.fail("The DSS shall be protected by a document time-stamp (ETSI.RFC3161).");
        }
        return CheckResult.pass();
    }

    @Override
    public String getDescription() {
        return "Dokument obsahuje archívnu časovú pečiatku (DSS a časová pečiatka dokumentu)";
    }
}
