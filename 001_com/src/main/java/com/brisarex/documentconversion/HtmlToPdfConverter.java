/*
 * Renders HTML bytes to PDF with the Flying Saucer iText renderer. Jsoup parses the input into a
 * W3C DOM with a page and line-height style prepended, and the renderer computes its styles. Two
 * DOM passes then split header-cell widths in fixed-layout tables and trim whitespace at block
 * edges, after which the document is set again if either pass changed it. Fonts come from a lazily
 * built shared cache of bundled Liberation families registered under common alias names, and every
 * external resource fetch is refused.
 */
package com.brisarex.documentconversion;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.xhtmlrenderer.context.StyleReference;
import org.xhtmlrenderer.pdf.FontFamily;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextOutputDevice;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.pdf.ITextUserAgent;

public final class HtmlToPdfConverter {

	/**
	 * The first name in each row is a bundled family, and the rest are aliases that stylesheets
	 * may request; every name in a row resolves to the first one's font.
	 */
	private static final String[][] FONT_GROUPS = { { "Liberation Sans", "Arial", "Helvetica", "SansSerif", "Dialog" },
			{ "Liberation Serif", "Times New Roman", "Times", "Serif", "TimesRoman" },
			{ "Liberation Mono", "Courier New", "Courier", "Monospaced", "DialogInput" } };
	private static final String[] FONT_STYLES = { "Regular", "Bold", "Italic", "BoldItalic" };

	public static byte[] convertHtmlToPdf(byte[] data) {
		try {
			float dpi = 26.666666F;
			ITextOutputDevice outputDevice = new ITextOutputDevice(dpi);
			ITextRenderer renderer = new ITextRenderer(dpi, 16, outputDevice,
					new NoExternalUserAgent(outputDevice, 16));
			// Copies the shared family map into this renderer's own resolver, so the cached fonts
			// are reused instead of being reloaded on every call.
			registerFonts(renderer.getFontResolver());
			Document w3cDocument = parseHtml(data);
			// This first setDocument must come before the adjustment passes, because they query
			// the cascaded styles it computes.
			renderer.setDocument(w3cDocument, "");

			// If any adjustment of the document was applied, set the document again so that
			// the stylesheet is reapplied.
			StyleReference styleRef = renderer.getSharedContext().getCss();
			// A single | rather than || makes both passes run even when the first one reports a
			// change.
			if (applyTableWidths(styleRef, w3cDocument) | trimWhitespace(styleRef, w3cDocument)) {
				renderer.setDocument(w3cDocument, "");
			}

			renderer.layout();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			renderer.createPDF(baos);
			return baos.toByteArray();
		} catch (final Exception e) {
			throw new DortaRaRuntimeException("Konverzia HTML do PDF sa nezdarila.", e);
		}
	}

	private static Document parseHtml(byte[] data) throws IOException {
		// A null charset lets jsoup detect the encoding from a BOM or meta tag and fall back to
		// UTF-8.
		org.jsoup.nodes.Document jsoupDoc = Jsoup.parse(new ByteArrayInputStream(data), null, "");

		// Enforce A4 page size with 10mm margins.
		jsoupDoc.head().prepend("<style>@page { size: A4; margin: 10mm; }html { line-height: 1.25; }</style>");
		return new W3CDom().fromJsoup(jsoupDoc);
	}

	/**
	 * Fails every URI connection, so images, stylesheets or fonts referenced by URL are not
	 * fetched through this agent.
	 */
	private static final class NoExternalUserAgent extends ITextUserAgent {
		NoExternalUserAgent(ITextOutputDevice outputDevice, int dotsPerPixel) {
			super(outputDevice, dotsPerPixel);
		}

		@Override
		protected URLConnection openConnection(String uri) throws IOException {
			throw new IOException("Externy zdroj sa pri zobrazeni dokumentu nenacitava: " + uri);
		}
	}

	/**
	 * Splits a CSS length into its number and unit, e.g. 12.5px into 12.5 and px; values without a
	 * digit, such as auto, do not match.
	 */
	private static final Pattern SIZE_PATTERN = Pattern.compile("([0-9]*\\.?[0-9]+)([a-z%]*)");

	/**
	 * In tables with fixed layout, divides the width of each spanned cell in the header row
	 * evenly by its colspan.
	 * 
	 * @return <code>true</code> if a change was made, <code>false</code> if not
	 */
	static boolean applyTableWidths(StyleReference styleRef, Document doc) {
		boolean changed = false;
		NodeList tables = doc.getElementsByTagName("table");
		for (int i = 0; i < tables.getLength(); i++) {
			Element table = (Element) tables.item(i);
			Map<String, CSSPrimitiveValue> tableProps = styleRef.getCascadedPropertiesMap(table);
			if ("fixed".equals(getCssValue(tableProps, "table-layout"))) {
				Element headerRow = findHeaderRow(table);
				for (Node cell = (headerRow == null) ? null : headerRow.getFirstChild(); cell != null; cell = cell
						.getNextSibling()) {
					if (hasTagName(cell, "td") || hasTagName(cell, "th")) {
						int span = getColspan((Element) cell);
						Map<String, CSSPrimitiveValue> cellProps = styleRef.getCascadedPropertiesMap((Element) cell);
						String width = getCssValue(cellProps, "width");
						Matcher matcher = (width == null) ? null : SIZE_PATTERN.matcher(width);
						// Example: a th with colspan 3 and width 30% gives 30/3 = 10.0, appended
						// after its inline style as ;width:10.0% !important. Cells with colspan 1
						// or no parsable width are left alone.
						if ((span > 1) && (matcher != null) && matcher.matches()) {
							float newValue = Float.parseFloat(matcher.group(1)) / span;
							String style = ((Element) cell).getAttribute("style");
							((Element) cell).setAttribute("style",
									style + ";width:" + newValue + matcher.group(2) + " !important");
							changed = true;
						}
					}
				}
			}
		}
		return changed;
	}

	/**
	 * Trims leading and trailing whitespace of text nodes at the edges of non-inline elements
	 * or next to line breaks, unless the white-space property preserves it.
	 * 
	 * @return <code>true</code> if a change was made, <code>false</code> if not
	 */
	static boolean trimWhitespace(StyleReference styleRef, Document doc) {
		boolean changed = false;
		NodeList allElements = doc.getElementsByTagName("*");
		for (int i = 0; i < allElements.getLength(); i++) {
			Element element = (Element) allElements.item(i);
			Map<String, CSSPrimitiveValue> props = styleRef.getCascadedPropertiesMap(element);
			String display = getCssValue(props, "display");
			String whiteSpace = getCssValue(props, "white-space");
			// Only elements with a declared display other than inline or none qualify, and any
			// white-space value starting with pre keeps their text untouched.
			if ((display != null) && !"inline".equals(display) && !"none".equals(display)
					&& ((whiteSpace == null) || !whiteSpace.startsWith("pre"))) {
				for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeType() == Element.TEXT_NODE) {
						String value = child.getNodeValue();
						String trimmed = value;
						// Example: in <p> Hello<br> world </p> the texts become Hello and world,
						// because each sits at an element edge or next to a br.
						if ((child.getPreviousSibling() == null) || hasTagName(child.getPreviousSibling(), "br")) {
							trimmed = trimmed.replaceFirst("^[ \\t\\n\\r\\f]+", "");
						}
						if ((child.getNextSibling() == null) || hasTagName(child.getNextSibling(), "br")) {
							trimmed = trimmed.replaceFirst("[ \\t\\n\\r\\f]+$", "");
						}
						if (!trimmed.equals(value)) {
							child.setNodeValue(trimmed);
							changed = true;
						}
					}
				}
			}
		}
		return changed;
	}

	/**
	 * Scans the table's direct children, taking as candidates a direct tr or the first tr inside a
	 * thead, tbody or tfoot. A thead row is returned at once; otherwise the first candidate is
	 * returned, or null if there is none.
	 */
	private static Element findHeaderRow(Element table) {
		Element header = null;
		for (Node tableChild = table.getFirstChild(); tableChild != null; tableChild = tableChild.getNextSibling()) {
			Element row = null;
			if (hasTagName(tableChild, "tr")) {
				row = (Element) tableChild;
			} else if (hasTagName(tableChild, "thead") || hasTagName(tableChild, "tbody")
					|| hasTagName(tableChild, "tfoot")) {
				for (Node section = tableChild.getFirstChild(); (section != null) && (row == null); section = section
						.getNextSibling()) {
					row = hasTagName(section, "tr") ? (Element) section : null;
				}
			}
			if ((row != null) && hasTagName(tableChild, "thead")) {
				return row;
			}
			if (header == null) {
				header = row;
			}
		}
		return header;
	}

	private static boolean hasTagName(Node node, String tagName) {
		return (node.getNodeType() == Element.ELEMENT_NODE) && tagName.equalsIgnoreCase(node.getNodeName());
	}

	/**
	 * A missing colspan reads as an empty string, which falls back to 1 like any other non-numeric
	 * value.
	 */
	private static int getColspan(Element element) {
		try {
			return Integer.parseInt(element.getAttribute("colspan").trim());
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	private static String getCssValue(Map<String, CSSPrimitiveValue> propertiesMap, String propertyName) {
		CSSPrimitiveValue value = propertiesMap.get(propertyName);
		// Returns null when the property is absent from the cascaded map, and otherwise its
		// trimmed lower-case text for plain string comparison.
		return (value == null) ? null : value.getCssText().trim().toLowerCase();
	}

	private static void registerFonts(ITextFontResolver fontResolver) throws Exception {
		fontResolver.getFonts().putAll(loadFontFamilies());
	}

	private static Map<String, FontFamily> fontFamilyCache;

	/**
	 * If loading throws, the cache stays null and the next call tries again.
	 */
	private static synchronized Map<String, FontFamily> loadFontFamilies() throws Exception {
		if (fontFamilyCache == null) {
			ITextFontResolver fontResolver = new ITextFontResolver();
			Map<String, FontFamily> baseFonts = fontResolver.getFonts();

			Map<String, FontFamily> mappedFonts = new HashMap<>();
			for (String[] fontFamilies : FONT_GROUPS) {
				for (String fontStyle : FONT_STYLES) {
					// Example: Liberation Sans with Bold loads fonts/LiberationSans-Bold.ttf,
					// embedded with Identity-H encoding.
					fontResolver.addFont("fonts/" + fontFamilies[0].replace(" ", "") + "-" + fontStyle + ".ttf",
							fontFamilies[0], "Identity-H", true, null);
				}
				for (String fontFamily : fontFamilies) {
					// Maps the group's first name and each of its aliases to the family just
					// registered under that first name.
					mappedFonts.put(fontFamily, baseFonts.get(fontFamilies[0]));
				}
			}
			fontFamilyCache = Collections.unmodifiableMap(mappedFonts);
		}
		return fontFamilyCache;
	}
}
