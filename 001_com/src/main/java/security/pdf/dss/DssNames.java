/*
 * Shared PdfName constants for a PDF's DSS dictionary and its Certs, CRLs and OCSPs entries.
 */
package security.pdf.dss;

import com.lowagie.text.pdf.PdfName;

public class DssNames {
    public static final PdfName dss = new PdfName("DSS");
    public static final PdfName certs = new PdfName("Certs");
    public static final PdfName crls = new PdfName("CRLs");
    public static final PdfName ocsps = new PdfName("OCSPs");

}
