/*
 * Reads every signature field of a PDF and fails if any signature dictionary lacks a signing-time
 * string under its M key; it works on the PDF structure, not on the embedded CMS.
 */
package cades;

import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfString;
import validation.CheckResult;
import validation.ValidationCheck;

import java.util.List;

public class SigningTimeCheck implements ValidationCheck<PdfReader> {

    @Override
    public CheckResult check(PdfReader reader) {
        if (reader == null) {
            throw new IllegalArgumentException("pdfReader could not be null");
        }
        AcroFields acroFields = reader.getAcroFields();
        List<String> sigNames = acroFields.getSignatureNames();
        // A document without signature fields yields no names, so the loop never runs and the
        // check passes.
        for (String name : sigNames) {
            PdfDictionary dict = acroFields.getSignatureDictionary(name);
            PdfString date = dict.getAsString(PdfName.M);
            // Only presence is tested; the date string is not parsed.
            if (date == null || date.getBytes() == null) {
                return CheckResult.fail("The generator shall include the claimed UTC time of the signature as expressed in [2], clause 7.9.4 as content of this element.");
            }

        }
        return CheckResult.pass();
    }

    @Override
    public String getDescription() {
        return "Čas podpisu zapísaný v pdf dictionary";
    }
}
