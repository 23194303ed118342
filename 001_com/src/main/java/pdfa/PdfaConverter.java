/*
 * Converts PDF bytes to PDF/A-2b, unless the file already declares PDF/A or carries signature
 * fields, in which case the input array is returned unchanged. convert rejects input without a PDF
 * header before any parsing, then delegates to convertToPdfA. convertToPdfA asks needsConversion,
 * which relies on PdfaValidator's static checks. When conversion is needed, it writes the bytes to
 * a temp file, has the Spire PdfStandardsConverter write a second file, and reads that file back.
 */
package pdfa;

import com.brisarex.document.DocumentConverter;
import com.brisarex.document.DocumentFormatException;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.brisarex.dortara.qsigncommons.file.QFiles;
import com.brisarex.dortara.qsigncommons.file.QTempFiles;
import com.lowagie.text.pdf.PdfReader;
import com.spire.pdf.conversion.PdfStandardsConverter;

import java.io.File;

import app.ui.Services;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PdfaConverter extends DocumentConverter
{
	private static final Logger logger = LogManager.getLogger(PdfaConverter.class);

	@Override
	public byte[] convert(byte[] doc) throws Exception
	{
		if (!PdfaValidator.hasPdfHeader(doc))
		{
			throw new DocumentFormatException(app.bundles.StringBundles.errorStrings.invalidPdfFile());
		}

		return convertToPdfA(doc);
	}

	public static byte[] convertToPdfA(byte[] bytes)
	{
		// The same array instance comes back here, so callers cannot tell whether conversion
		// happened by comparing contents alone.
		if (!needsConversion(bytes))
		{
			return bytes;
		}

		File file = QTempFiles.createTempFile(bytes, ".pdf");
		// The output path is built from the temp file's absolute path with a suffix added, so both
		// paths are known before the try block and the finally block can delete both.
		File out = new File(QFileNames.addToFilename(file.getAbsolutePath(), "-spirePdfconverted"));
		try
		{
			PdfStandardsConverter c = new PdfStandardsConverter(file.getAbsolutePath());
			c.toPdfA2B(out.getAbsolutePath());
			return QFiles.loadByteData_unchecked(out.getAbsolutePath());
		}
		catch (Exception ex)
		{
			logger.error("chyba pri konverzii pdf do pdf/a", ex);
			// Any converter or read failure surfaces as an unchecked exception, so this static
			// method declares no checked exceptions.
			throw new RuntimeException(ex);
		}
		finally
		{
			// Deletion runs on success and on failure, and its results are ignored, so a file that
			// cannot be deleted does not change the outcome.
			file.delete();
			out.delete();
		}
	}

	/**
	 * Returns true only when the com.lowagie reader opens the bytes and finds neither PDF/A
	 * identification nor signature fields.
	 */
	public static boolean needsConversion(byte[] bytes)
	{
		PdfReader reader = null;
		try
		{
			reader = new PdfReader(bytes);
			if (PdfaValidator.hasPdfaIdentification(reader))
			{
				return false;
			}

			if (PdfaValidator.hasSignatureFields(reader))
			{
				return false;
			}

			return true;
		}
		catch (Exception ex)
		{
			// ak ho nevieme open-nut, ale vieme z neho nacitat signatury,
			// tak ho skusime konvertovat do PDF/A, inak nie
			logger.warn("chyba pri pokuse parsovat pdf", ex);
			// hasSignatures also returns false on any load error, so a file neither library can
			// read is not converted.
			return PdfaValidator.hasSignatures(bytes);
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
			}
		}
	}
}
