package pades;

import com.lowagie.text.pdf.PdfReader;

/**
 * Conformance of a PDF signature to the EN 319 142 (PAdES baseline) levels B, T, LT and LTA, used
 * when validation follows EN 319 xxx. The baseline levels are checked by the same rule groups as
 * PadesSignatureValidator.
 */
public class PadesConformanceValidator extends PadesSignatureValidator {

    /**
     * Adds no checks of its own; signatureName selects the signature field that is checked.
     */
    public PadesConformanceValidator(PdfReader reader, String signatureName) {
        super(reader, signatureName);
    }
}
