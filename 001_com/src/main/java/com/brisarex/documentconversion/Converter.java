package com.brisarex.documentconversion;

/**
 * Turns document data of one format into a PDF for display.
 */
public interface Converter {

	/**
	 * Declares no checked exception; failures surface as unchecked ones such as
	 * UnsupportedPdfConversionException.
	 */
	byte[] convert(byte[] data);
}
