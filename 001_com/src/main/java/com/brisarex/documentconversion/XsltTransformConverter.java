/*
 * Applies XSLT to XML and renders the result as PDF. Container input is passed to
 * XsltHtmlConverter with this stylesheet as the fallback, while bare XML needs the constructor
 * stylesheet, whose output method picks the text or HTML renderer. applyXslt runs Saxon over
 * parsers with external entities and DTDs disabled, and with a resolver that rejects every
 * external URI.
 */
package com.brisarex.documentconversion;

import com.brisarex.dortara.xml.XsltUtils;
import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;

import com.brisarex.dortara.xdc.IsvsXmlContainer;
import net.sf.saxon.TransformerFactoryImpl;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XsltTransformConverter implements Converter {
	private final byte[] xslt;

	public XsltTransformConverter() {
		xslt = null;
	}

	public XsltTransformConverter(byte[] xsltData) {
		xslt = xsltData;
	}

	@Override
	public byte[] convert(byte[] data) {
			// The container check runs first, so a container is handled even when no stylesheet
			// was supplied here.
			if (IsvsXmlContainer.isContainer(data)) {
				return new XsltHtmlConverter(xslt).convert(data);
			}

			if (xslt != null) {
				return transform2(data, Optional.of(xslt).get());
			} else {
				throw new XsltNotFoundException();
			}
	}

	private byte[] transform2(byte[] data, byte[] xslt) {
		return transformForMedia(data, xslt);
	}

	/**
	 * Example: output method text goes to TextConverter, while html, xml or any other method goes
	 * to the HTML renderer.
	 */
	static byte[] transformForMedia(byte[] dataXml, byte[] xslt) throws TransformerFactoryConfigurationError, RuntimeException {
		dataXml = applyXslt(dataXml, xslt);
		switch (XsltUtils.getXsltOutputMethod(xslt)) {
			case "text":
				return new TextConverter().convert(dataXml);
			case "html":
					return HtmlConverter.convertHtml(dataXml);
			default:
				return HtmlConverter.convertHtml(dataXml);
		}
	}

	public static byte[] applyXslt(byte[] inputXml, byte[] xslt) {

		try {
			Transformer transformer;
			SAXSource xslSource = restrictedSource(xslt);

			// Rejects every href from xsl:import, xsl:include or document(). It is set on the
			// factory for compile time and on the transformer for run time.
			URIResolver noExternal = new URIResolver() {
				@Override
				public Source resolve(String href, String base) throws TransformerException {
					throw new TransformerException("External resource not allowed: " + href);
				}
			};
			TransformerFactoryImpl factory = new TransformerFactoryImpl();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setURIResolver(noExternal);
			transformer = factory.newTransformer(xslSource);
			transformer.setURIResolver(noExternal);

			SAXSource xmlSource = restrictedSource(inputXml);

			StringWriter sw = new StringWriter();
			Result result = new StreamResult(sw);
			transformer.transform(xmlSource, result);

			sw.flush();
			// The result is gathered as characters and encoded as UTF-8, whatever encoding the
			// stylesheet's xsl:output declares.
			return sw.toString().getBytes("UTF-8");
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerException  e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException  e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a namespace-aware SAX source, which XSLT needs, with external general entities,
	 * external parameter entities and external DTD loading switched off. It is used for both the
	 * stylesheet and the input.
	 */
	private static SAXSource restrictedSource(byte[] data) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader reader = spf.newSAXParser().getXMLReader();
			return new SAXSource(reader, new InputSource(new ByteArrayInputStream(data)));
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}
	}
}
