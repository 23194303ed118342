/*
 * Inspects PDF bytes with the com.lowagie PdfReader and fills a PdfaReport, and also offers static
 * helpers that PdfaConverter uses. analyze opens a reader and creates the report. It then sets
 * document-level flags from the catalog, walks every page and its indirect XObjects, and finally
 * parses XMP metadata for the PDF/A part and conformance values. The report field is state shared
 * between analyze and the page and XObject helpers, so those helpers work only during an analyze
 * call, and concurrent calls on one instance would write into the same report. The static helpers
 * cover header detection, PDF/A identification in XMP, signature dictionaries via PDFBox and
 * signature fields via AcroFields.
 */
package pdfa;

import app.ui.Services;

import com.brisarex.PdfUtil;
import com.brisarex.document.DocumentFormatDetector;
import com.brisarex.document.DocumentOptions;
import com.brisarex.dortara.xml.XmlUtil;
import com.lowagie.text.exceptions.InvalidPdfException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PdfaValidator extends DocumentFormatDetector
{
	private static final Logger logger = LogManager.getLogger(PdfaValidator.class);

	// %PDF- sú hex znaky 0x25 0x50 0x44 0x46 0x2D ktorými začína každý PDF
	private static final byte[] pdfHeader = {0x25, 0x50, 0x44, 0x46, 0x2D};

	/**
	 * Replaced at the start of each successful analyze call; checkPage, checkXObject and
	 * checkMetadata write into it.
	 */
	private PdfaReport report;

	/**
	 * On success it returns the filled report with structureValid true. When parsing fails it
	 * returns a report with passed and structureValid false and a message made of the localized
	 * invalid-file text plus the exception message; that message is non-empty, so isValid is
	 * false.
	 */
	public PdfaReport analyze(byte[] data)
	{
		PdfReader reader = null;
        try
        {
            reader = new PdfReader(data);
			// The report must exist before the check methods run, because they read and write it
			// directly.
			report = new PdfaReport(true);
			report.setPageCount(1);
			report.setObjectCount(PdfUtil.getObjectCount(reader));
			report.setHasOpenAction(hasOpenAction(reader));
			report.setHasAdditionalActions(hasAdditionalActions(reader));
			report.setHasTransparency(checkTransparency(reader));
			report.setHasJavaScript(hasJavaScript(reader));
			report.setHasEmbeddedFiles(hasEmbeddedFiles(reader));

			checkPages(reader);
			checkMetadata(reader);
			return report;
		}
		catch (InvalidPdfException ex)
		{
			logger.error(ex.getMessage(), ex);
			return new PdfaReport(false, false, app.bundles.StringBundles.errorStrings.invalidPdfFile() + " " + ex.getMessage());
		}
		catch (IOException ex)
		{
			logger.error(ex.getMessage(), ex);
			return new PdfaReport(false, false, app.bundles.StringBundles.errorStrings.invalidPdfFile() + " " + ex.getMessage());
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
			}
		}
	}

	private boolean checkTransparency(PdfReader reader)
	{
		return false;
	}

	/**
	 * True when the catalog has an /OpenAction entry, whatever its value.
	 */
	private boolean hasOpenAction(PdfReader reader)
	{
		PdfDictionary dict = reader.getCatalog();
		return dict.contains(PdfName.OPENACTION);
	}

	/**
	 * Any non-null document-level JavaScript string counts as present, even an empty one.
	 */
	private boolean hasJavaScript(PdfReader reader) throws IOException
	{
		String js = reader.getJavaScript();

		return js != null;
	}

	/**
	 * Looks only at the catalog's /AA entry; page-level additional actions are not inspected here.
	 */
	private boolean hasAdditionalActions(PdfReader reader)
	{
		PdfDictionary dict = reader.getCatalog();
		if (dict.get(PdfName.AA) != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * getPageN is 1-based, hence i + 1 for the loop's 0-based counter.
	 */
	private void checkPages(PdfReader reader)
	{
		for (int i = 0; i < reader.getNumberOfPages(); ++i)
		{
			PdfDictionary pageobject = reader.getPageN(i + 1);
			checkPage(pageobject);
		}
	}

	/**
	 * An /F key on the page dictionary sets the hidden-annotations flag, which only ever moves
	 * from false to true. A missing /Resources or /XObject entry means there is nothing further to
	 * check on that page, so the method returns early.
	 */
	private void checkPage(PdfDictionary pageobject)
	{
		if (!report.getHasHiddenAnnotations())
		{
			if (pageobject.contains(PdfName.F))
			{
				report.setHasHiddenAnnotations(true);
			}
		}

		PdfDictionary resources = (PdfDictionary) PdfReader.getPdfObject(pageobject.get(PdfName.RESOURCES));
		if (resources == null)
		{
			return;
		}

		PdfDictionary xobjects = (PdfDictionary) PdfReader.getPdfObject(resources.get(PdfName.XOBJECT));
		if (xobjects == null)
		{
			return;
		}

		// Only XObject entries stored as indirect references are followed; direct entries and
		// anything that does not resolve to a dictionary are dropped.
		List<PdfDictionary> dictList = xobjects.getKeys()
				.stream()
				.map(name -> xobjects.get(name))
				.filter(obj -> obj.isIndirect())
				.map(obj -> PdfReader.getPdfObject(obj))
				.filter(obj -> obj instanceof PdfDictionary).map(obj -> (PdfDictionary) obj)
				.collect(Collectors.toList());
		for (PdfDictionary xobject : dictList)
		{
			checkXObject(xobject);
		}
	}

	private void checkXObject(PdfDictionary xobject)
	{
		if (!report.getHasHiddenAnnotations())
		{
			if (xobject.contains(PdfName.F))
			{
				report.setHasHiddenAnnotations(true);
			}
		}

		// The subtype is then compared by reference against the library's PdfName constants.
		PdfName subtype = (PdfName) PdfReader.getPdfObject(xobject.get(PdfName.SUBTYPE));

		// Image XObjects are checked for /Alternate and /OPI entries.
		if (subtype == PdfName.IMAGE)
		{
			if (!report.getHasAlternateImage())
			{
				if (xobject.contains(PdfName.ALTERNATE))
				{
					report.setHasAlternateImage(true);
				}
			}

			if (!report.getHasOpi())
			{
				if (xobject.contains(new PdfName("OPI")))
				{
					report.setHasOpi(true);
				}
			}
		}

		// Form XObjects are checked for /OPI and /Ref entries.
		if (subtype == PdfName.FORM)
		{
			if (!report.getHasFileSpec())
			{
				PdfName subtype2 = (PdfName) PdfReader.getPdfObject(xobject.get(new PdfName("Subtype2")));
			}

			if (!report.getHasOpi())
			{
				if (xobject.contains(new PdfName("OPI")))
				{
					report.setHasOpi(true);
				}
			}

			if (!report.getHasReference())
			{
				if (xobject.contains(new PdfName("Ref")))
				{
					report.setHasReference(true);
				}
			}
		}
	}

	/**
	 * Requires a /Names dictionary in the catalog that contains an /EmbeddedFiles entry; without
	 * /Names the result is false.
	 */
	public boolean hasEmbeddedFiles(PdfReader reader)
	{
		PdfDictionary catalog = (PdfDictionary) PdfReader.getPdfObject(reader.getCatalog().get(PdfName.NAMES));
		if (catalog == null)
		{
			return false;
		}
		PdfDictionary embeddedFiles = (PdfDictionary) PdfReader.getPdfObject(catalog.get(PdfName.EMBEDDEDFILES));
		return embeddedFiles != null;
	}

	/**
	 * Missing metadata sets hasXmpMetadata to false. Otherwise the XML is parsed, and
	 * rdf:Description elements carrying an attribute whose value equals the pdfaid namespace URI
	 * (case-insensitive) supply part and conformance. Any XML or I/O error is only logged, and the
	 * report keeps its earlier values.
	 */
	private void checkMetadata(PdfReader reader)
	{
		try
		{
			byte[] metadata = reader.getMetadata();
			if (metadata == null)
			{
				report.setHasXmpMetadata(false);
				return;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try
			{
				baos.write(metadata, 0, metadata.length);
				baos.flush();
				baos.close();
				reader.close();
			}
			catch (IOException e)
			{
				logger.warn(e.getMessage(), e);
				report.setHasXmpMetadata(false);
				return;
			}

			byte[] data = baos.toByteArray();
			// NUL characters are removed before the text is re-encoded as UTF-8 for the XML
			// parser; for example the bytes 'a', 0, 'b' become "ab".
			String xmlData = stripNulls(data);
			data = xmlData.getBytes("UTF-8");

			Document doc = XmlUtil.loadDocument(data);

			NodeList nodeList = doc.getDocumentElement().getElementsByTagNameNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "Description");

			if(nodeList.getLength() == 0)
			{
				report.setHasXmpMetadata(false);
				return;
			}

			String part = "";
			String conformance = "";
			boolean hasXmpMetadata = false;

			// The loop stops as soon as both part and conformance are non-empty. For example, if
			// the first Description supplies part "2" as an attribute and conformance "B" as a
			// child element, only i = 0 is visited.
			for (int i = 0; i < nodeList.getLength() && (StringUtils.isEmpty(part) || StringUtils.isEmpty(conformance)); i++)
			{
				Node node = nodeList.item(i);
				NamedNodeMap nnm = node.getAttributes();

				for (int j = 0; j < nnm.getLength(); j++)
				{
					String value = nnm.item(j).getNodeValue();
					if (value.equalsIgnoreCase("http://www.aiim.org/pdfa/ns/id/"))
					{
						hasXmpMetadata = true;

						Node partAttr = nnm.getNamedItemNS("http://www.aiim.org/pdfa/ns/id/", "part");
						if (partAttr != null)
						{
							// When the attribute's node value is empty, its text content is used
							// instead.
							part = StringUtils.isEmpty(partAttr.getNodeValue()) ? partAttr.getTextContent() : partAttr.getNodeValue();
						}

						Node conformanceAttr = nnm.getNamedItemNS("http://www.aiim.org/pdfa/ns/id/", "conformance");
						if (conformanceAttr != null)
						{
							conformance = StringUtils.isEmpty(conformanceAttr.getNodeValue()) ? conformanceAttr.getTextContent() : conformanceAttr.getNodeValue();
						}

						// Child elements fill only values that are still empty, so an attribute
						// form wins over a child element of the same name.
						NodeList childs = node.getChildNodes();
						for (int k = 0; k < childs.getLength(); k++)
						{
							Node child = childs.item(k);
							if (child != null && child.getLocalName() != null)
							{
								if (StringUtils.isEmpty(part) && child.getLocalName().equals("part"))
								{
									part = StringUtils.isEmpty(child.getNodeValue()) ? child.getTextContent() : child.getNodeValue();
								}

								if (StringUtils.isEmpty(conformance) && child.getLocalName().equals("conformance"))
								{
									conformance = StringUtils.isEmpty(child.getNodeValue()) ? child.getTextContent() : child.getNodeValue();
								}
							}
						}
					}
				}
			}

			report.setPdfaPart(part);
			report.setConformanceLevel(conformance);
			report.setHasXmpMetadata(hasXmpMetadata);
		}
		catch (IOException | ParserConfigurationException | SAXException | DOMException e)
		{
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Decodes the bytes as UTF-8 and removes every NUL character. Because the pattern can match an
	 * empty string, find succeeds on any input, so replaceAll always runs.
	 */
	private static String stripNulls(byte[] data) throws UnsupportedEncodingException
	{
		String xmlString = "";
		xmlString = new String(data, "UTF-8");
		String strippedString = null;
		Pattern p = Pattern.compile("[\\000]*");
		Matcher matcher = p.matcher(xmlString);
		if (matcher.find())
		{
			strippedString = matcher.replaceAll("");
		}
		return strippedString;
	}

	/**
	 * Any exception, including a parse failure, yields false.
	 */
	public static boolean isPdfA(byte[] pdf)
	{
		try
		{
			PdfReader r = new PdfReader(pdf);
			boolean isPdfA = hasPdfaIdentification(r);
			r.close();
			return isPdfA;
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Uses the same namespace-value test as checkMetadata but without stripping NULs, and returns
	 * on the first match. It does not look at the part or conformance values.
	 */
	public static boolean hasPdfaIdentification(PdfReader reader)
	{
		try
		{
			byte[] metadata = reader.getMetadata();

			if (metadata == null)
			{
				return false;
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try
			{
				baos.write(metadata, 0, metadata.length);
				baos.flush();
				baos.close();
			}
			catch (IOException e)
			{
				logger.warn(e.getMessage(), e);
				return false;
			}

			Document doc = XmlUtil.loadDocument(baos.toByteArray());

			NodeList nodeList = doc.getDocumentElement().getElementsByTagNameNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "Description");

			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node node = nodeList.item(i);
				NamedNodeMap nnm = node.getAttributes();

				for (int j = 0; j < nnm.getLength(); j++)
				{
					String value = nnm.item(j).getNodeValue();
					if (value.equalsIgnoreCase("http://www.aiim.org/pdfa/ns/id/"))
					{
						return true;
					}
				}
			}

			return false;
		}
		catch (IOException | ParserConfigurationException | SAXException | DOMException e)
		{
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * try-with-resources closes the PDFBox document; any load or read error yields false.
	 */
	public static boolean hasSignatures(byte[] pdf)
	{
		try (PDDocument doc = Loader.loadPDF(pdf))
		{
			List<PDSignature> signatures = doc.getSignatureDictionaries();
			return signatures != null && signatures.size() > 0;
		}
		catch (Exception ex)
		{
			logger.warn("chyba pocas zistovania, ci pdf dokument je podpisany", ex);
			return false;
		}
	}

	/**
	 * True only when AcroFields exist and getSignatureNames returns a non-empty list.
	 */
	public static boolean hasSignatureFields(PdfReader reader)
	{
		AcroFields acroFields = reader.getAcroFields();
		if (acroFields == null)
		{
			return false;
		}

		List<String> fieldNames = acroFields.getSignatureNames();
		return fieldNames != null && !fieldNames.isEmpty();
	}

	/**
	 * A prefix comparison of the bytes against pdfHeader, done before any parser touches the data.
	 */
	public static boolean hasPdfHeader(byte[] bytes)
	{
		return startsWith(bytes, pdfHeader);
	}

	/**
	 * Delegates to analyze, so callers that use the base type receive the PdfaReport as
	 * DocumentOptions.
	 */
	@Override
	public DocumentOptions validate(byte[] data)
	{
		return this.analyze(data);
	}
}
