package com.brisarex.documentconversion;

/**
 * Failures surface as RuntimeException from convertDocument.
 */
public class OdtConverter extends AbstractDocumentConverter {
	@Override
	public byte[] convert(byte[] data) {
		// Aspose load format ODT, save format PDF.
		return convertDocument(data, 60, 40);
	}
}
