/*
 * Gives converters a shared Aspose.Words round trip: convertDocument reads the input bytes in a
 * load format the caller chooses and writes them back in a save format the caller chooses, all in
 * memory.
 */
package com.brisarex.documentconversion;

import com.brisarex.AsposeSetup;
import com.aspose.words.Document;
import com.aspose.words.LoadOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Spolocny predok pre konvertory, ktore vstup iba znovu nacitaju cez Asposeu a
 * zapisu v pozadovanom vystupnom formate.
 */
public abstract class AbstractDocumentConverter implements Converter {
	@SuppressWarnings("unused")
	private static final Logger LOGGER = LogManager.getLogger(AbstractDocumentConverter.class);

	/**
	 * Calls AsposeSetup.init before building the Document and decodes text-based input as UTF-8.
	 * It returns the saved bytes, and any load or save failure comes out as an unchecked
	 * RuntimeException that carries the cause.
	 */
	protected final byte[] convertDocument(byte[] data, int fromType, int toType) {
		AsposeSetup.init();
		try {
			LoadOptions options = new LoadOptions(fromType, "", "");
			options.setEncoding(Charset.forName("UTF-8"));
			Document doc = new Document(new ByteArrayInputStream(data), options);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			doc.save(baos, toType);
			return baos.toByteArray();
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}
}
