package dss;

import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import validation.CheckResult;
import validation.ValidationCheck;

/**
 * The PDF must carry a Document Security Store (DSS) with certificates and revocation data
 * (CRLs or OCSP responses) for validating the signatures and time-stamps in the long term.
 */
public class TimestampCertificateCheck implements ValidationCheck<PdfReader> {

    @Override
    public CheckResult check(PdfReader reader) {
        if (reader == null) {
            // A null reader is a caller error and throws, rather than failing the check.
            throw new IllegalArgumentException("pdfReader could not be null");
        }
        PdfDictionary dss = reader.getCatalog().getAsDict(new PdfName("DSS"));
        if (dss == null) {
            return CheckResult.fail("The document shall contain a Document Security Store (DSS) dictionary.");
        }
        // Checks stop at the first failure, so a missing Certs array hides missing revocation
        // data.
        if (isEmpty(dss.getAsArray(new PdfName("Certs")))) {
            return CheckResult.fail("The DSS dictionary shall contain the certificates needed for validation.");
        }
        // One non-empty array of CRLs or OCSPs is enough.
        if (isEmpty(dss.getAsArray(new PdfName("CRLs"))) && isEmpty(dss.getAsArray(new PdfName("OCSPs")))) {
            return CheckResult.fail("The DSS dictionary shall contain revocation information (CRLs or OCSPs).");
        }
        return CheckResult.pass();
    }

    private static boolean isEmpty(PdfArray array) {
        // Only the count is looked at; the entries are not parsed.
        return array == null || array.size() == 0;
    }

    @Override
    public String getDescription() {
        return "Dokument obsahuje DSS s certifikátmi a údajmi o zneplatnení";
    }
}
