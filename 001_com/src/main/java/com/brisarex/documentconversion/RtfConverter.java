package com.brisarex.documentconversion;

/**
 * Failures surface as RuntimeException from convertDocument.
 */
public class RtfConverter extends AbstractDocumentConverter {
	@Override
	public byte[] convert(byte[] data) {
		// Aspose load format RTF, save format PDF.
		return convertDocument(data, 30, 40);
	}
}
