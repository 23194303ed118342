package com.brisarex.documentconversion;

import com.brisarex.dortara.xml.XsltUtils;
import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import com.brisarex.dortara.xdc.IsvsXmlContainer;
import net.sf.saxon.TransformerFactoryImpl;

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
			StreamSource xslSource = new StreamSource(new ByteArrayInputStream(xslt));

			transformer = new TransformerFactoryImpl().newTransformer(xslSource);

			StreamSource xmlSource = new StreamSource(new ByteArrayInputStream(inputXml));

			StringWriter sw = new StringWriter();
			Result result = new StreamResult(sw);
			transformer.transform(xmlSource, result);

			sw.flush();
			return sw.toString().getBytes("UTF-8");
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		} catch (TransformerException  e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException  e) {
			throw new RuntimeException(e);
		}
	}
}
