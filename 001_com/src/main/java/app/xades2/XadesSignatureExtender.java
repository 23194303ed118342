/*
 * Adds unsigned XAdES properties, built from a DER token, to a chosen signature inside a parsed
 * XML document. The constructor indexes every xmldsig Signature element by its Id. extendSignature
 * looks one up, finds or creates its UnsignedProperties and UnsignedSignatureProperties, builds
 * the extension with that signature's canonicalization algorithm, and appends it. The DOM document
 * is changed in place and shared across calls, so repeated extensions accumulate and serialize
 * returns the current state.
 */
package app.xades2;

import com.brisarex.dortara.crypto.Canonicalizer;

import app.extension.XadesExtensionBuilder;

import com.brisarex.crypto.exceptions.UnableToExtendSignatureException;
import com.brisarex.crypto.signcontainers.xades.XadesNamespaces;
import com.brisarex.crypto.signcontainers.xades.exceptions.InvalidXadesFormat;
import com.brisarex.dortara.xml.XmlTransformer;
import com.brisarex.dortara.xml.XmlUtil;
import com.brisarex.dortara.xml.serialization.XmlSerializer;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.etsi.uri._01903.v1_3.ObjectFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XadesSignatureExtender {    
    private Document document;
    /**
     * Replaced by the document's declared XML encoding when it has one.
     */
    private String encoding = "UTF-8";
    /**
     * Filled once by the constructor; extendSignature relies on it, and signatures added to the
     * document later are not indexed.
     */
    private Map<String, Element> signaturesById;
    private static ObjectFactory objectFactory = new ObjectFactory();

    public XadesSignatureExtender(byte[] documentData) throws ParserConfigurationException, SAXException, InvalidXadesFormat, IOException {
        this(XmlUtil.loadDocument(documentData));
    }

    public XadesSignatureExtender(Document document) throws InvalidXadesFormat {
        this.document = document;
        if (document.getXmlEncoding() != null) {
            this.encoding = document.getXmlEncoding();
        }

        // Matches Signature elements anywhere in the document, including nested ones, in document
        // order.
        NodeList sigList = document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");

        if (sigList.getLength() == 0) {
            throw new InvalidXadesFormat("Document does not contain any signature");
        }

        signaturesById = new HashMap<String, Element>();
        for (int i = 0; i < sigList.getLength(); i++) {
            Element element = (Element) sigList.item(i);
            // The "Id" attribute is read, with a lowercase "id" accepted when "Id" is absent.
            // Duplicate ids keep the last signature in document order.
            String id = XmlUtil.getAttributeValue(element, "Id");
            if (id == null) {
                id = XmlUtil.getAttributeValue(element, "id");
            }
            // Every signature must carry an id; one signature without one makes construction fail
            // even if the others have ids.
            if (id == null) {
                throw new InvalidXadesFormat("Signature does not contain Id");
            }

            signaturesById.put(id, element);
        }
    }

    public boolean containsSignature(String id) {
        return signaturesById.containsKey(id);
    }

    /**
     * Appends the unsigned signature properties built from the token to the signature with the given id.
     *
     * @return byte array containing updated document
     */
    public byte[] extendSignature(byte[] derData, String signatureId) throws JAXBException, ParserConfigurationException, SAXException, IOException, Exception {
        // Null arguments and unknown ids are rejected before the document is touched.
        if (derData == null) {
            throw new IllegalArgumentException("token could not be null");
        }

        if (signatureId == null) {
            throw new IllegalArgumentException("signatureId could not be null");
        }

        if (!containsSignature(signatureId)) {
            throw new UnableToExtendSignatureException(UnableToExtendSignatureException.UnableReason.NoSignature, "Signature with id: " + signatureId + " was not found.");
        }

        Element signatureElement = signaturesById.get(signatureId);

        // This step can create the UnsignedProperties and UnsignedSignatureProperties elements, so
        // the document stays changed even if building the extension below fails.
        Node unsignedSignatureProperties = getUnsignedSignatureProperties(signatureElement);

        String canonicalizationMethod = getCanonicalizationMethod(signatureElement);

        // The token and the canonicalization algorithm of this signature go into the extension
        // element.
        JAXBElement unsignedExtendedSignatureProperties = XadesExtensionBuilder.build(derData, canonicalizationMethod);

        // Serialize jaxb object
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        XmlSerializer.marshal(unsignedExtendedSignatureProperties, Boolean.FALSE, XadesNamespaces.getInstance().createPrefixMap(), stream);
        byte[] data = stream.toByteArray();

        // The marshaled bytes are parsed into a separate document, so the element must be
        // deep-imported, because DOM does not allow appending a node owned by another document; it
        // becomes the last child of UnsignedSignatureProperties.
        unsignedSignatureProperties.appendChild(document.importNode(XmlUtil.loadDocument(data).getDocumentElement(), true));

        return serialize();
    }

    public byte[] serialize() throws TransformerException, TransformerConfigurationException, UnsupportedEncodingException, IOException {
        // Serializes from the root element, so the whole document is returned, including all other
        // signatures.
        return XmlTransformer.convertToByteArray(this.document.getDocumentElement(), false);
    }

    /**
     * Throws when the signature has no QualifyingProperties; otherwise returns the
     * UnsignedSignatureProperties under it, creating it and its parent if needed.
     */
    private Element getUnsignedSignatureProperties(Element signatureElement) throws InvalidXadesFormat {
        Node qualifyingPropertiesNode = null;

        NodeList qualifyingPropertiesNodeList = signatureElement.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "QualifyingProperties");

        if (qualifyingPropertiesNodeList.getLength() == 0) {
            throw new InvalidXadesFormat("Signature does not contain QualifyingProperties");
        }

        // The search covers all descendants, and this loop keeps the last match in document order;
        // for example, with two QualifyingProperties elements the second is used.
        for (int i = 0; i < qualifyingPropertiesNodeList.getLength(); i++) {
            qualifyingPropertiesNode = qualifyingPropertiesNodeList.item(i);
        }

        final String namespaceURI = "http://uri.etsi.org/01903/v1.3.2#";
        Element unsignedProperties = getOrCreateElement((Element)qualifyingPropertiesNode, "UnsignedProperties", namespaceURI);
        return getOrCreateElement(unsignedProperties, "UnsignedSignatureProperties", namespaceURI);
    }

    /**
     * Checks only direct children and returns the first whose local name matches ignoring case and
     * whose namespace matches. Text and comment nodes have no local name and are skipped.
     */
    private Element getOrCreateElement(Node parent, String nodeName, String namespaceURI) {
        NodeList childNodes = parent.getChildNodes();
        if (childNodes != null) {
            for (int i = 0; i < childNodes.getLength(); i++) {
                String localName = childNodes.item(i).getLocalName();
                if (localName != null && (localName.equalsIgnoreCase(nodeName)) && childNodes.item(i).getNamespaceURI().equalsIgnoreCase(namespaceURI)) {
                    return (Element)childNodes.item(i);
                }
            }
        }

        // A new element is appended as the last child and given the prefix that the XAdES prefix
        // map assigns to this namespace.
        Element element = document.createElementNS(namespaceURI, nodeName);
        element.setPrefix(XadesNamespaces.getInstance().createPrefixMap().getPrefix(namespaceURI));

        parent.appendChild(element);
        return element;
    }

    /**
     * SignedInfo is required; when it has no CanonicalizationMethod child the default algorithm is
     * returned, otherwise the child's Algorithm attribute.
     */
    private String getCanonicalizationMethod(Element signatureElement) throws Exception {
        Element signedInfo = XmlUtil.getFirstElement(signatureElement, "SignedInfo", "http://www.w3.org/2000/09/xmldsig#");
        if (signedInfo == null) {
            throw new Exception("Can not find SignedInfo element in signature");
        }

        Element canonicalizationMethod = XmlUtil.getFirstElement(signedInfo, "CanonicalizationMethod", "http://www.w3.org/2000/09/xmldsig#");
        if (canonicalizationMethod == null) {
            return Canonicalizer.DEFAULT_ALGORITHM;
        }
        return XmlUtil.getAttributeValue(canonicalizationMethod, "Algorithm");
    }
}
