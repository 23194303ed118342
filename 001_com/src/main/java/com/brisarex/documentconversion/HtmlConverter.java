/*
 * Both the instance and the static entry point forward HTML bytes unchanged to HtmlToPdfConverter
 * for PDF rendering.
 */
package com.brisarex.documentconversion;

public class HtmlConverter implements Converter {
	public HtmlConverter() {
	}

	@Override
	public byte[] convert(byte[] data) {
		return convertHtml(data);
	}

	public static byte[] convertHtml(byte[] data) {
		return HtmlToPdfConverter.convertHtmlToPdf(data);
	}
}
