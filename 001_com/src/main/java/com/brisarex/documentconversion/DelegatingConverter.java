/*
 * Hands the bytes straight to PdfaConverter.convertToPdfA, bypassing the inherited Aspose round
 * trip.
 */
package com.brisarex.documentconversion;

import pdfa.PdfaConverter;

public class DelegatingConverter extends AbstractDocumentConverter {
	public DelegatingConverter() {
	}

	@Override
	public byte[] convert(byte[] data) {
		return PdfaConverter.convertToPdfA(data);
	}
}
