package com.brisarex.documentconversion;

/**
 * Failures surface as RuntimeException from convertDocument.
 */
public class DocxConverter extends AbstractDocumentConverter {
	@Override
	public byte[] convert(byte[] data) {
		// Aspose load format DOCX, save format PDF.
		return convertDocument(data, 20, 40);
	}
}
