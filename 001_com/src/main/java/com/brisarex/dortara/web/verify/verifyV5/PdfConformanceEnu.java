/*
 * Mirrors the PDF/A conformance levels reported by veraPDF as an XML-bound enum, mapping each
 * flavour to the constant of the same name.
 */
package com.brisarex.dortara.web.verify.verifyV5;

import jakarta.xml.bind.annotation.XmlType;

import org.verapdf.pdfa.flavours.PDFAFlavour;

@XmlType
public enum PdfConformanceEnu {
	NONE, PDFA_1_A, PDFA_1_B, PDFA_2_A, PDFA_2_B, PDFA_2_U, PDFA_3_A, PDFA_3_B, PDFA_3_U;

	public static PdfConformanceEnu fromPDFAFlavour(PDFAFlavour flavour) {

		// A null flavour fails here with NullPointerException, and any flavour without a case
		// below reaches default and throws.
		switch (flavour) {
		case NO_FLAVOUR:
			return NONE;
		case PDFA_1_A:
			return PDFA_1_A;
		case PDFA_1_B:
			return PDFA_1_B;
		case PDFA_2_A:
			return PDFA_2_A;
		case PDFA_2_B:
			return PDFA_2_B;
		case PDFA_2_U:
			return PDFA_2_U;
		case PDFA_3_A:
			return PDFA_3_A;
		case PDFA_3_B:
			return PDFA_3_B;
		case PDFA_3_U:
			return PDFA_3_U;
		default:
			throw new RuntimeException("unknown pdfa flavour");
		}

	}

}
