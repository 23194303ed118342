package timestamp;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import validation.CheckResult;
import validation.ValidationCheck;

import java.util.List;

/**
 * The PDF must hold a document time-stamp: a signature dictionary with sub-filter ETSI.RFC3161.
 */
public class TimestampChainCheck implements ValidationCheck<PdfReader> {

    static final PdfName ETSI_RFC3161 = new PdfName("ETSI.RFC3161");

    @Override
    public CheckResult check(PdfReader reader) {
        if (reader == null) {
            throw new IllegalArgumentException("pdfReader could not be null");
        }
        if (hasDocumentTimestamp(reader)) {
            return CheckResult.pass();
        }
        return CheckResult.fail("The document shall contain a document time-stamp (ETSI.RFC3161).");
    }

    /**
     * True when any signature field of the document is a document time-stamp.
     */
    public static boolean hasDocumentTimestamp(PdfReader reader) {
        AcroFields acroFields = reader.getAcroFields();
        List<String> sigNames = acroFields.getSignatureNames();
        for (String name : sigNames) {
            PdfDictionary dict = acroFields.getSignatureDictionary(name);
            if (dict != null && ETSI_RFC3161.equals(dict.getAsName(PdfName.SUBFILTER))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return "Dokument obsahuje časovú pečiatku dokumentu (ETSI.RFC3161)";
    }
}
