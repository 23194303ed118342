/*
 * Writes UTF-8 text into a new Aspose document, one paragraph per input line, and returns the
 * document saved in memory; failures are rethrown as RuntimeException.
 */
package com.brisarex.documentconversion;

import com.brisarex.AsposeSetup;
import com.aspose.words.DocumentBuilder;
import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;

public class TextConverter extends AbstractDocumentConverter {
	public TextConverter() {
	}

	@Override
	public byte[] convert(byte[] data) {
		try {
			return convertText(data);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Removes one leading U+FEFF, which a UTF-8 decoder keeps as a character when the input starts
	 * with a byte order mark.
	 */
	private static String stripBom(String s) {
		final String utf8Bom = "\uFEFF";
		if (s.startsWith(utf8Bom)) {
			s = s.substring(utf8Bom.length());
	}
		return s;
	}

	private static byte[] convertText(byte[] data) throws Exception {
		AsposeSetup.init();
		final String encoding = "UTF-8";
		final DocumentBuilder builder = new DocumentBuilder();
		builder.getPageSetup().setPaperSize(1);
		builder.getPageSetup().setTopMargin(53.0);
		builder.getPageSetup().setLeftMargin(23.0);
		builder.getPageSetup().setRightMargin(23.0);

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), encoding))) {
			// Only the first line can hold the mark. Empty input gives null here, which becomes an
			// empty string, so the result still has one empty paragraph.
			String editLine = stripBom(Strings.nullToEmpty(reader.readLine()));
			builder.writeln(editLine);

			String newLine = null;

			while ((newLine = reader.readLine()) != null) {
				builder.writeln(newLine);
			}
		}
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		builder.getDocument().save(output, 40);
		return output.toByteArray();
	}
}
