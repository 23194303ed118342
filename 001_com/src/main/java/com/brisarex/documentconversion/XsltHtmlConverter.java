/*
 * Unwraps an IsvsXmlContainer, picks a stylesheet and a target medium, and transforms the content.
 * It sends the result to the text or HTML renderer, or returns it directly for pdf.
 */
package com.brisarex.documentconversion;

import com.brisarex.dortara.xml.XsltUtils;

import com.brisarex.dortara.xdc.IsvsXmlContainer;

public class XsltHtmlConverter implements Converter {
	private final byte[] xslt;

	public XsltHtmlConverter() {
		xslt = null;
	}

	public XsltHtmlConverter(byte[] xslt) {
		this.xslt = xslt;
	}

	@Override
	public byte[] convert(byte[] data) {
		return convertXslt(data);
	}

	private byte[] convertXslt(byte[] data) {
		IsvsXmlContainer container = IsvsXmlContainer.parse(data);

		byte[] embeddedXslt;
		String destMedia = "";
		// A stylesheet embedded in the container takes precedence over the one from the
		// constructor, and its medium then comes from the container's media type instead of the
		// XSLT output method.
		if (container.hasEmbeddedXslt()) {
			embeddedXslt = container.getEmbeddedXslt();
			if (embeddedXslt == null) {
				throw new XsltNotFoundException();
			}
			destMedia = container.getMediaType().toLowerCase();
		} else {
			embeddedXslt = xslt;
			if (embeddedXslt == null) {
				throw new XsltNotFoundException();
			}
			destMedia = XsltUtils.getXsltOutputMethod(xslt);
		}

		byte[] dataXmlDecoded = container.getContent();

		if (embeddedXslt != null) {
			// Example: a medium of html or xhtml sends the transformed bytes to HtmlConverter,
			// while txt, text, xml and name go to TextConverter; any other medium raises
			// RuntimeException.
			switch(destMedia.toLowerCase()) {
			case "txt":
			case "text":
			case "xml":
			case "name":
				dataXmlDecoded = XsltTransformConverter.applyXslt(dataXmlDecoded, embeddedXslt);
				return new TextConverter().convert(dataXmlDecoded);
			case "html":
			case "xhtml":
				dataXmlDecoded = XsltTransformConverter.applyXslt(dataXmlDecoded, embeddedXslt);
				return HtmlConverter.convertHtml(dataXmlDecoded);
			case "pdf":
				dataXmlDecoded = XsltTransformConverter.applyXslt(dataXmlDecoded, embeddedXslt);
				return dataXmlDecoded;
			
			default:
				throw new RuntimeException("neplatne destination media, moze byt txt alebo html, je: " + container.getMediaType());
			}
		} else {
			return new TextConverter().convert(dataXmlDecoded);
		}
	}
}
