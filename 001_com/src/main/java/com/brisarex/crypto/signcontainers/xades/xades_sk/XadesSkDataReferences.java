/*
 * Parses one DOM element of a signature's verification data into a JAXB object, choosing the
 * schema from the element's local name, and records which inner document type was found. For XML
 * and PDF data, both schema versions are tried in turn, and each success overwrites
 * innerDocumentType. The getters then read visual transform, schema reference, PDF/A level or data
 * target from whichever object is non-null, checking the older version first. The constructor
 * throws when nothing parsed, so a constructed instance always holds at least one object.
 */
package com.brisarex.crypto.signcontainers.xades.xades_sk;

import com.brisarex.crypto.signcontainers.xades.validator.XadesSkValidator;
import com.brisarex.dortara.xml.serialization.JAXBContextCache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;

import sk.ditec.ep.signature_formats.xades_zep_pdf.v1.PDFVerificationData;
import sk.ditec.ep.signature_formats.xades_zep_png.v1.PNGVerificationData;
import sk.ditec.ep.signature_formats.xades_zep_txt.v1.TXTVerificationData;
import sk.ditec.ep.signature_formats.xades_zep_xml.v1.XMLVerificationDataReferences;

public class XadesSkDataReferences {

	/**
	 * The element passed to the constructor; getNode returns it so callers can read its parent's
	 * attributes.
	 */
	private final Node node;
	private XMLVerificationDataReferences xmlReferences;
	private sk.ditec.ep.signature_formats.xades_zep_xml.v2.XMLVerificationDataReferences xmlReferencesV2;
	private PDFVerificationData pdfData;
	private sk.ditec.ep.signature_formats.xades_zep_pdf.v11.PDFVerificationData pdfDataV11;
	private TXTVerificationData txtData;
	private PNGVerificationData pngData;
	/**
	 * Set by the last unmarshal that succeeds in the constructor; it is package-private, so code
	 * in the same package can read it directly.
	 */
	XadesSkValidator.InnerDocumentType innerDocumentType = XadesSkValidator.InnerDocumentType.NOT_DETERMINED;

	private static final Logger logger = LogManager.getLogger(XadesSkDataReferences.class.getName());

	/**
	 * The local name is compared case-insensitively; a text node has a null local name, so no
	 * branch matches and the constructor throws.
	 */
	public XadesSkDataReferences(Node node) throws Exception {
		this.node = node;
		if ("XMLVerificationDataReferences".equalsIgnoreCase(node.getLocalName())) {
			// Unmarshal failures are swallowed so that the next schema version still gets a try.
			try {
				xmlReferences = (XMLVerificationDataReferences) JAXBContextCache
						.createUnmarshaller("sk.ditec.ep.signature_formats.xades_zep_xml.v1",
								sk.ditec.ep.signature_formats.xades_zep_xml.v1.ObjectFactory.class).unmarshal(node);
				innerDocumentType = XadesSkValidator.InnerDocumentType.XMLv1;
			} catch (Throwable t) {
			}
			// Runs even when v1 parsed, so both fields can be set; innerDocumentType then ends as
			// XMLv2, while the XML getters still read the v1 object first.
			try {
				xmlReferencesV2 = (sk.ditec.ep.signature_formats.xades_zep_xml.v2.XMLVerificationDataReferences) JAXBContextCache
						.createUnmarshaller("sk.ditec.ep.signature_formats.xades_zep_xml.v2",
								sk.ditec.ep.signature_formats.xades_zep_xml.v2.ObjectFactory.class).unmarshal(node);
				innerDocumentType = XadesSkValidator.InnerDocumentType.XMLv2;
			} catch (Throwable t) {
			}
		}
		if ("PDFVerificationData".equalsIgnoreCase(node.getLocalName())) {
			try {
				pdfData = (PDFVerificationData) JAXBContextCache
						.createUnmarshaller("sk.ditec.ep.signature_formats.xades_zep_pdf.v1",
								sk.ditec.ep.signature_formats.xades_zep_pdf.v1.ObjectFactory.class).unmarshal(node);
				innerDocumentType = XadesSkValidator.InnerDocumentType.PDFv10;
			} catch (Throwable t) {
			}
			// Follows the same pattern as the XML pair: a node that parses under both schemas
			// reports PDFv11, yet getPdfaConformanceLevel reads the v1 object first.
			try {
				pdfDataV11 = (sk.ditec.ep.signature_formats.xades_zep_pdf.v11.PDFVerificationData) JAXBContextCache
						.createUnmarshaller("sk.ditec.ep.signature_formats.xades_zep_pdf.v11",
								sk.ditec.ep.signature_formats.xades_zep_pdf.v11.ObjectFactory.class).unmarshal(node);
				innerDocumentType = XadesSkValidator.InnerDocumentType.PDFv11;
			} catch (Throwable t) {
			}
		}
		if ("TXTVerificationData".equalsIgnoreCase(node.getLocalName())) {
			try {
				txtData = (TXTVerificationData) JAXBContextCache
						.createUnmarshaller("sk.ditec.ep.signature_formats.xades_zep_txt.v1",
								sk.ditec.ep.signature_formats.xades_zep_txt.v1.ObjectFactory.class).unmarshal(node);
				innerDocumentType = XadesSkValidator.InnerDocumentType.TXTv1;
			} catch (Throwable t) {
			}
		}
		if ("PNGVerificationData".equalsIgnoreCase(node.getLocalName())) {
			try {
				pngData = (PNGVerificationData) JAXBContextCache
						.createUnmarshaller("sk.ditec.ep.signature_formats.xades_zep_png.v1",
								sk.ditec.ep.signature_formats.xades_zep_png.v1.ObjectFactory.class).unmarshal(node);
				innerDocumentType = XadesSkValidator.InnerDocumentType.PNGv1;
			} catch (Throwable t) {
			}
		}

		// This exception tells callers such as XadesSkDocument that the node holds no recognised
		// verification data, so they can move on to the next one.
		if (xmlReferences == null && xmlReferencesV2 == null && pdfData == null && pdfDataV11 == null
				&& txtData == null && pngData == null) {
			throw new Exception("Cannot resolve no data verification.");
		}
	}

	public Node getNode() {
		return node;
	}

	/**
	 * True only for the two XML schema versions; PDF, TXT and PNG data give false.
	 */
	public boolean isXmlData() {
		return innerDocumentType == XadesSkValidator.InnerDocumentType.XMLv1
				|| innerDocumentType == XadesSkValidator.InnerDocumentType.XMLv2;
	}

	/**
	 * Null for any non-XML data; for XML data, the reference URI is read from whichever version
	 * parsed, v1 first.
	 */
	public String getVisualTransformUri() {
		if (xmlReferences != null) {
			return xmlReferences.getVisualTransformReference().getReference().getURI();
		} else if (xmlReferencesV2 != null) {
			return xmlReferencesV2.getVisualTransformReference().getReference().getURI();
		}
		return null;
	}

	public String getVisualTransformAlgorithm() {
		if (xmlReferences != null) {
			// Only the first transform of the reference is reported.
			return xmlReferences.getVisualTransformReference().getReference().getTransforms().getTransform().get(0)
					.getAlgorithm();
		} else if (xmlReferencesV2 != null) {
			return xmlReferencesV2.getVisualTransformReference().getReference().getTransforms().getTransform().get(0)
					.getAlgorithm();
		}
		return null;
	}

	public String getVisualDigestMethod() {
		if (xmlReferences != null) {
			return xmlReferences.getVisualTransformReference().getReference().getDigestMethod().getAlgorithm();
		} else if (xmlReferencesV2 != null) {
			return xmlReferencesV2.getVisualTransformReference().getReference().getDigestMethod().getAlgorithm();
		}
		return null;
	}

	public byte[] getVisualDigestValue() {
		if (xmlReferences != null) {
			return xmlReferences.getVisualTransformReference().getReference().getDigestValue();
		} else if (xmlReferencesV2 != null) {
			return xmlReferencesV2.getVisualTransformReference().getReference().getDigestValue();
		}
		return null;
	}

	/**
	 * Mirrors the visual transform getters but reads the schema reference, and returns null for
	 * non-XML data.
	 */
	public String getSchemaUri() {
		if (xmlReferences != null) {
			return xmlReferences.getSchemaReference().getReference().getURI();
		} else if (xmlReferencesV2 != null) {
			return xmlReferencesV2.getSchemaReference().getReference().getURI();
		}
		return null;
	}

	public String getSchemaTransformAlgorithm() {
		if (xmlReferences != null) {
			return xmlReferences.getSchemaReference().getReference().getTransforms().getTransform().get(0)
					.getAlgorithm();
		} else if (xmlReferencesV2 != null) {
			return xmlReferencesV2.getSchemaReference().getReference().getTransforms().getTransform().get(0)
					.getAlgorithm();
		}
		return null;
	}
	public String getSchemaDigestMethod() {
		if (xmlReferences != null) {
			return xmlReferences.getSchemaReference().getReference().getDigestMethod().getAlgorithm();
		} else if (xmlReferencesV2 != null) {
			return xmlReferencesV2.getSchemaReference().getReference().getDigestMethod().getAlgorithm();
		}
		return null;
	}

	public byte[] getSchemaDigestValue() {
		if (xmlReferences != null) {
			return xmlReferences.getSchemaReference().getReference().getDigestValue();
		} else if (xmlReferencesV2 != null) {
			return xmlReferencesV2.getSchemaReference().getReference().getDigestValue();
		}
		return null;
	}

	/**
	 * 
	 * @return PDFA Conformance Level or null when there is no PDFA conformance
	 *         level in the PDF verification data.
	 */
	public String getPdfaConformanceLevel() {
		if (pdfData != null) {
			return pdfData.getPDFAConformanceLevel();
		} else if (pdfDataV11 != null) {
			return pdfDataV11.getPDFAConformanceLevel();
		}
		return null;
	}

	/**
	 * Each present object overwrites the previous result, so the last present object in this order
	 * supplies the value; because one local name selects one branch, only a v1/v2 pair can
	 * compete, and v2 wins.
	 */
	public String getDataTarget() {
		String dataTarget = null;
		if (xmlReferences != null) {
			dataTarget = xmlReferences.getDataTarget();
		} 
		if (xmlReferencesV2 != null) {
			dataTarget = xmlReferencesV2.getDataTarget();
		}
		if (pdfData != null) {
			dataTarget = pdfData.getDataTarget();
		} 
		if (pdfDataV11 != null) {
			dataTarget = pdfDataV11.getDataTarget();
		}
		if (txtData != null) {
			dataTarget = txtData.getDataTarget();
		}
		if (pngData != null) {
			dataTarget = pngData.getDataTarget();
		}
		if (dataTarget != null) {
			// Drops the first character, so a value such as "#Object1" comes back as "Object1".
			dataTarget = dataTarget.substring(1);
		}
		return dataTarget;
	}

	public boolean isValid() {
		if (pdfData != null) {
			pdfData.getPDFAConformanceLevel();
		}
		if (pdfDataV11 != null) {
			pdfDataV11.getPDFAConformanceLevel();
		}
		if (txtData != null) {
			
		}
		if (pngData != null) {
			
		}
		return true;
	}
}
