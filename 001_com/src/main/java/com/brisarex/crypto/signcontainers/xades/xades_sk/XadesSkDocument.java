/*
 * Takes the bytes of a possibly signed XML container and extracts the signed content, its mime
 * type and the metadata needed to verify and display it. Bytes that do not load as XML, and XML
 * without any xmldsig Signature, are kept as given; only the mime type and, for unsigned XML, the
 * schema and stylesheet locations are derived. For signed input, the constructor reads timestamps,
 * version, product and format info and data envelope attributes. It then scans the ds:Object
 * elements: the first one that yields XadesSkDataReferences supplies the schema and visual
 * transform, and the first one not holding XML or PDF verification data supplies the content.
 */
package com.brisarex.crypto.signcontainers.xades.xades_sk;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.xml.XmlTransformer;
import com.brisarex.dortara.xml.XmlUtil;
import com.brisarex.dortara.xml.serialization.JAXBContextCache;
import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.commons.codec.binary.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import sk.ditec.ep.signature_formats.xades_zep_data_signatures.v1.DataEnvAttrsType;

public class XadesSkDocument {
	private static final Logger logger = LogManager.getLogger(XadesSkDocument.class);

	private final NodeList signatures;
	/**
	 * Filled only by collectDataEnvelopes, so it stays null for unsigned input and when none of
	 * the envelope elements is present.
	 */
	private ArrayList<DataEnvAttrsType> dataEnvelopeAttributes;
	private final boolean hasArchiveTimeStamp;
	private final boolean hasSignatureTimeStamp;
	private final boolean hasSignatures;
	/**
	 * Id attribute of the ds:Object that holds the signed content; empty for unsigned input.
	 */
	private final String signatureId;
	private final String signatureParentId;
	private final String signatureVersion;
	/**
	 * For signed input this holds the extracted content rather than the whole container; otherwise
	 * it holds the bytes as given.
	 */
	private byte[] data;
	private final String mimeType;
	private final XadesSkVersion version;
	private final String productInfo;
	private final String dataObjectFormat;
	private final String namespaceUri;

	private final String pdfaConformanceLevel;
	private final String visualTransformUri;
	private final String schemaUri;
	/**
	 * The verification data element found among the signature objects, or null when the input is
	 * unsigned.
	 */
	private final Node node;


	public XadesSkDocument(byte[] data) throws SignatureException, JAXBException, TransformerException,
			TransformerFactoryConfigurationError, SAXException, IOException {

		// Empty input is rejected with the same message as null.
		if (data == null || data.length == 0)
			throw new IllegalArgumentException("Data cannot be null");

		Document doc = XmlUtil.tryLoadDocument(data);
		if (doc == null) {
			// Every final field is assigned here, because Java's definite assignment rules still
			// apply on this early return.
			signatures = null;
			this.data = data;
			mimeType = detectMimeType(this.data);
			hasSignatureTimeStamp = false;
			hasArchiveTimeStamp = false;
			hasSignatures = false;
			signatureId = "";
			signatureParentId = "";
			schemaUri  = null;
			visualTransformUri = null;
			node = null;
			pdfaConformanceLevel = null;
			signatureVersion = "unknown";
			version = null;
			productInfo = null;
			dataObjectFormat = null;
			namespaceUri = null;
			return;
		}
		namespaceUri = doc.getDocumentElement().getNamespaceURI();

		// Kept as a field because collectDataEnvelopes reads signature Ids from it.
		signatures = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");

		if (signatures.getLength() == 0) {
			hasSignatures = false;
			this.data = data;
			mimeType = detectMimeType(this.data);
			hasArchiveTimeStamp = false;
			hasSignatureTimeStamp = false;
			signatureId = "";
			signatureParentId = "";
			signatureVersion = "unknown";
			// Unsigned XML has no verification references, so the schema and stylesheet come from
			// the document's own attribute, processing instruction or namespace.
			schemaUri = getSchemaLocation(doc);
			visualTransformUri = getStylesheetHref(doc);

			pdfaConformanceLevel = null;
			node = null;
			version = null;
			productInfo = null;
			dataObjectFormat = null;
			return;
		}

		hasSignatures = true;
		// Timestamp presence is tested anywhere in the document, in the XAdES 1.3.2 namespace, not
		// per signature.
		hasArchiveTimeStamp = XmlUtil.getFirtsElement(doc, "ArchiveTimeStamp", "http://uri.etsi.org/01903/v1.3.2#") != null;
		hasSignatureTimeStamp = XmlUtil.getFirtsElement(doc, "SignatureTimeStamp", "http://uri.etsi.org/01903/v1.3.2#") != null;

		signatureVersion = findSignatureVersion(doc);
		// A SignatureVersion element missing from the three xades_zep namespaces yields "unknown",
		// which parseVersion rejects by throwing, so such signed XML cannot be constructed.
		version = parseVersion(signatureVersion);
		productInfo = buildProductInfos(doc);
		dataObjectFormat = buildDataObjectFormats(doc);

		// Must run after signatures is assigned, because it reads that field to pair envelope data
		// with signature Ids.
		collectDataEnvelopes(doc);

		XadesSkDataReferences refs = null;
		// Returns every ds:Object in the document, in document order, not only those of the first
		// signature.
		ArrayList<Node> nodes = XadesSkDocument.findSignatureObjects((Element) signatures.item(0), doc);

		for (Node node : nodes) {
			try {
				// The first child may be whitespace text or an unrelated element; in that case the
				// constructor throws and the next Object is tried.
				refs = new XadesSkDataReferences(node.getFirstChild());
				break;
			} catch (Exception e) {
				continue;
			}
		}

		if (null != refs) {
			this.node = refs.getNode();
			this.schemaUri = refs.getSchemaUri();
			this.visualTransformUri = refs.getVisualTransformUri();
			this.pdfaConformanceLevel = refs.getPdfaConformanceLevel();
			// Id of the ds:Object that encloses the verification data.
			this.signatureParentId = XmlUtil.getAttributeValue(refs.getNode().getParentNode(), "Id");

			Node dt = null;
			// A second pass over the same Objects: the content Object is the first whose first
			// child is named neither XMLVerificationDataReferences nor PDFVerificationData,
			// compared by full node name.
			for (Node node : nodes) {
				if (node.getFirstChild().getNodeName().equalsIgnoreCase("XMLVerificationDataReferences")
						|| node.getFirstChild().getNodeName().equalsIgnoreCase("PDFVerificationData")) {
					continue;
				}
				dt = node;
				break;
			}

			if (null == dt)
				throw new RuntimeException("Nenašli sa podpisované data v xml.");

			byte[] signedData;
			// A PDF/A level means PDF verification data, so the content is read as base64 text and
			// decoded; otherwise the Object's first child is serialised as XML.
			if (pdfaConformanceLevel != null) {
				signedData = Base64.decodeBase64(dt.getFirstChild().getTextContent());
			} else {
				signedData = XmlTransformer.convertToByteArray(dt.getFirstChild(), true);
			}

			String signatureId = XmlUtil.getAttributeValue((Element) dt, "Id");

			this.data = signedData;
			this.signatureId = signatureId;
			this.mimeType = detectMimeType(this.data);
		} else {
			// Reached when no ds:Object yields verification data.
			throw new RuntimeException("V xadese sa nachádza nepodporovaný typ podpisu.");
		}

	}

	public String getMimeType() {
		return mimeType;
	}

	public String getSchemaUri() { return schemaUri; }

	public String getVisualTransformUri() {
		return visualTransformUri;
	}

	public String getNamespaceUri() { return namespaceUri; }

	/**
	 * Concatenates the text of every DataObjectFormat in the XAdES 1.3.2 namespace and then the
	 * 1.4.1 namespace, each followed by CRLF; two elements with texts a and b give a, CRLF, b,
	 * CRLF, and no elements give an empty string.
	 */
	private String buildDataObjectFormats(Document doc) {
		StringBuilder sb = new StringBuilder();
		NodeList nl = doc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "DataObjectFormat");
		if (nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				sb.append(nl.item(i).getTextContent());
				sb.append("\r\n");
			}
		}

		nl = doc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.4.1#", "DataObjectFormat");
		if (nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				sb.append(nl.item(i).getTextContent());
				sb.append("\r\n");
			}
		}

		return sb.toString();
	}

	/**
	 * Appends the text of only the first ProductInfos element from each of the three xades_zep
	 * namespaces, in version order, each ending in CRLF.
	 */
	private String buildProductInfos(Document doc) {
		StringBuilder sb = new StringBuilder();

		Element el = XmlUtil.getFirtsElement(doc, "ProductInfos",
				"http://www.ditec.sk/ep/signature_formats/xades_zep/v1.0");
		if (el != null) {
			sb.append(el.getTextContent());
			sb.append("\r\n");
		}

		el = XmlUtil.getFirtsElement(doc, "ProductInfos", "http://www.ditec.sk/ep/signature_formats/xades_zep/v1.1");
		if (el != null) {
			sb.append(el.getTextContent());
			sb.append("\r\n");
		}

		el = XmlUtil.getFirtsElement(doc, "ProductInfos", "http://www.ditec.sk/ep/signature_formats/xades_zep/v2.0");
		if (el != null) {
			sb.append(el.getTextContent());
			sb.append("\r\n");
		}

		return sb.toString();
	}

	/**
	 * The xades_zep and xades_zep_data_signatures namespace families map to the same version
	 * numbers; any other string, including "unknown", throws.
	 */
	private XadesSkVersion parseVersion(String version) {
		switch (version) {
		case "http://www.ditec.sk/ep/signature_formats/xades_zep/v1.0":
			return XadesSkVersion.V1_0;
		case "http://www.ditec.sk/ep/signature_formats/xades_zep/v1.1":
			return XadesSkVersion.V1_1;
		case "http://www.ditec.sk/ep/signature_formats/xades_zep/v2.0":
			return XadesSkVersion.V2_0;
		case "http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v1.0":
			return XadesSkVersion.V1_0;
		case "http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v1.1":
			return XadesSkVersion.V1_1;
		case "http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v2.0":
			return XadesSkVersion.V2_0;
		default:
			throw new RuntimeException("Nenašiel sa Xades SK namespace, nedá sa identifikovať verzia zepu 1.0, 1.1 alebo 2.0.");
		}
	}

	/**
	 * Searches the v1.0, v1.1 and v2.0 namespaces in that order and returns the text of the first
	 * SignatureVersion found.
	 */
	private String findSignatureVersion(Document doc) {
		Element el = XmlUtil.getFirtsElement(doc, "SignatureVersion",
				"http://www.ditec.sk/ep/signature_formats/xades_zep/v1.0");
		if (el != null)
			return el.getTextContent();

		el = XmlUtil.getFirtsElement(doc, "SignatureVersion", "http://www.ditec.sk/ep/signature_formats/xades_zep/v1.1");
		if (el != null)
			return el.getTextContent();

		el = XmlUtil.getFirtsElement(doc, "SignatureVersion", "http://www.ditec.sk/ep/signature_formats/xades_zep/v2.0");
		if (el != null)
			return el.getTextContent();

		return "unknown";
	}

	/**
	 * Runs three independent passes; each pass that finds its elements replaces the list, so
	 * DataEnvelope beats DataEnvelopeAttributes, which beats DataSignatures.
	 */
	private void collectDataEnvelopes(Document doc) throws JAXBException {
		final NodeList nl0 = doc.getElementsByTagNameNS(
				"http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v1.0", "DataSignatures");
		if (nl0.getLength() > 0) {
			dataEnvelopeAttributes = new ArrayList<>();
			if (signatures != null) {
				// The v1.0 DataSignatures case gets one entry per signature, carrying only that
				// signature's Id.
				for (int i = 0; i < signatures.getLength(); i++) {
					final DataEnvAttrsType dataEnvelopeAttrs = new DataEnvAttrsType();
					dataEnvelopeAttrs.setTargetSignatureId(XmlUtil.getAttributeValue((Element) signatures.item(i), "Id"));
					dataEnvelopeAttributes.add(dataEnvelopeAttrs);
				}
			}
		}

		final NodeList nl1 = doc.getElementsByTagNameNS(
				"http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v1.1", "DataEnvelopeAttributes");
		if (nl1.getLength() > 0) {
			dataEnvelopeAttributes = new ArrayList<>();
			for (int i = 0; i < nl1.getLength(); i++) {
				// Each DataEnvelopeAttributes element is unmarshalled on its own, and only the
				// value of its JAXBElement is kept.
				JAXBElement<DataEnvAttrsType> da = (JAXBElement<DataEnvAttrsType>) JAXBContextCache
						.createUnmarshaller("sk.ditec.ep.signature_formats.xades_zep_data_signatures.v1",
								sk.ditec.ep.signature_formats.xades_zep_data_signatures.v1.ObjectFactory.class)
						.unmarshal(nl1.item(i));
				dataEnvelopeAttributes.add(da.getValue());
			}
		}

		final NodeList nl2_1 = doc.getElementsByTagNameNS("http://www.ditec.sk/ep/signature_formats/xades_zep/v1.0",
				"DataEnvelope");
		final NodeList nl2_2 = doc.getElementsByTagNameNS("http://www.ditec.sk/ep/signature_formats/xades_zep/v1.1",
				"DataEnvelope");
		final NodeList nl2_3 = doc.getElementsByTagNameNS("http://www.ditec.sk/ep/signature_formats/xades_zep/v2.0",
				"DataEnvelope");

		// Only the first DataEnvelope is used, taken from the lowest version namespace that has
		// one, and it is paired with the first signature's Id.
		if (nl2_1.getLength() > 0 || nl2_2.getLength() > 0 || nl2_3.getLength() > 0) {
			Element el = null;
			dataEnvelopeAttributes = new ArrayList<>();
			if (nl2_1.getLength() > 0) {
				el = (Element) nl2_1.item(0);
			} else if (nl2_2.getLength() > 0) {
				el = (Element) nl2_2.item(0);
			} else if (nl2_3.getLength() > 0) {
				el = (Element) nl2_3.item(0);
			} else {
				throw new RuntimeException("element nebol najdeny v datovej obalke");
			}

			if (signatures != null) {
				final DataEnvAttrsType dataEnvelopeAttrs = createDataEnvAttrs(el,
						XmlUtil.getAttributeValue((Element) signatures.item(0), "Id"));
				dataEnvelopeAttributes.add(dataEnvelopeAttrs);
			}
		}
	}

	private static ArrayList<Node> findSignatureObjects(Element sig, Document doc) {

		ArrayList<Node> nodes = new ArrayList<>();

		NodeList nl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Object");

		for (int i = 0; i < nl.getLength(); i++)
			nodes.add(nl.item(i));

		return nodes;
	}

	/**
	 * With a null element, every field except the target Id stays empty; DOM getAttribute also
	 * returns an empty string for a missing attribute.
	 */
	private DataEnvAttrsType createDataEnvAttrs(Element el, String targetSignatureId) {
		String dataEnvelopeURI = "";
		String dataEnvelopeId = "";
		String dataEnvelopeDescription = "";
		if (el != null) {
			dataEnvelopeURI = el.getAttribute("URI");
			dataEnvelopeId = XmlUtil.getAttributeValue(el, "Id");
			dataEnvelopeDescription = el.getAttribute("Description");
		}
		final DataEnvAttrsType dataEnvelopeAttrs = new DataEnvAttrsType();
		dataEnvelopeAttrs.setDataEnvelopeDescr(dataEnvelopeDescription);
		dataEnvelopeAttrs.setDataEnvelopeId(dataEnvelopeId);
		dataEnvelopeAttrs.setDataEnvelopeURI(dataEnvelopeURI);
		dataEnvelopeAttrs.setTargetSignatureId(targetSignatureId);

		return dataEnvelopeAttrs;
	}

	/**
	 * Decodes the bytes as UTF-8 and checks for a PDF header first, so content starting "%PDF-1.7"
	 * gives application/pdf. Anything else is fully parsed as XML, and a parse failure is logged
	 * at debug level and yields application/unknown.
	 */
	private String detectMimeType(byte[] data) throws UnsupportedEncodingException {
		String content = new String(data, "UTF-8");
		if (content.startsWith("%PDF")) {
			return "application/pdf";
		} else {
			try {
				XmlUtil.loadDocument(data);
				return "application/xml";
			} catch (Exception e) {
				logger.debug("Retrieving mimetype: XML cannot parse. Reason: this is not XML data." + e.getMessage());
			}
		}
		return "application/unknown";
	}

	/**
	 * Uses the root's xsi:schemaLocation when present; otherwise it derives a location from the
	 * root namespace. An ORSR namespace reuses the stylesheet href with .xslt replaced by .xsd,
	 * and any other namespace gives the namespace plus /form.xsd.
	 */
	public static String getSchemaLocation(Document doc) {

		String schemaLocation = XmlUtil.findAttribute(doc.getDocumentElement(), "xsi:schemaLocation");
		if (schemaLocation == null) {
			String nameSpace = doc.getDocumentElement().getNamespaceURI();
			UrlAddressTypeLocation gatewayAddressType = UrlAddressTypeLocation.fromString(nameSpace);

			switch (gatewayAddressType) {
			case ORSR:
				schemaLocation = getStylesheetHref(doc);
				return schemaLocation.replace(".xslt", ".xsd");
			case DEFAULT:
				return nameSpace + "/form.xsd";
			default:
				break;
			}
		}

		Iterable<String> schemaLocationWords = Splitter.on(CharMatcher.whitespace()) //
				.trimResults() //
				.omitEmptyStrings() //
				.split(schemaLocation);
		schemaLocation = Iterables.getLast(schemaLocationWords);
		return schemaLocation;
	}

	/**
	 * Reads the href from the xml-stylesheet node found by XmlUtil.findNode, falling back to the
	 * root namespace plus /form.xslt when there is no such node.
	 */
	public static String getStylesheetHref(Document document) {
		Node headerNode = XmlUtil.findNode(document, "xml-stylesheet");
		if (headerNode == null) {
			return document.getDocumentElement().getNamespaceURI() + "/form.xslt";
		}

		String xmlStylesheetHeader = headerNode.getNodeValue();

		// The lazy group stops at the first closing double quote, so type="text/xsl" href="f.xslt"
		// yields f.xslt; a single-quoted or absent href throws.
		Pattern pattern = Pattern.compile("href=\"(.*?)\"");
		Matcher matcher = pattern.matcher(xmlStylesheetHeader);
		if (matcher.find()) {
			return matcher.group(1);
		} else {
			throw new DortaRaRuntimeException("Cannot find xml stylesheet header!");
		}
	}
}
