/*
 * Converts between bytes and an in-memory XML data container. parse splits a container into the
 * form data, identifier, version, content type, embedded XSD and XSLT bytes, and digest-bearing
 * schema references, and toBytes rebuilds the container element by element from the same fields.
 * The Signature instance holds the two references; parse and the setXsd/setXslt overloads write
 * them, and each overload clears the embedded or referenced counterpart it replaces. All parsing
 * goes through one namespace-aware builder setup, and every serialized part is a standalone UTF-8
 * document with an XML declaration.
 */
package com.brisarex.dortara.xdc;

import com.brisarex.dortara.crypto.MessageDigestUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML data container (XDC, "application/vnd.gov.sk.xmldatacontainer+xml"): the form XML in
 * XMLData plus its schema (XSD) and presentation schema (XSLT), either embedded or referenced by
 * URI with a digest. parse also accepts a bare form XML, which then gets no schemas until they are
 * set; toBytes writes the container.
 */
public class IsvsXmlContainer {

  /**
   * Written on every container that toBytes produces, whatever namespace version the parsed input
   * used.
   */
  public static final String NAMESPACE = "http://data.gov.sk/def/container/xmldatacontainer+xml/1.1";
  /**
   * isContainerElement checks this prefix, so any version under it is read as a container.
   */
  private static final String NAMESPACE_PREFIX = "http://data.gov.sk/def/container/xmldatacontainer+xml/";

  /**
   * A schema referenced by URI, with the digest of its canonicalized content.
   */
  public static class SchemaReference {
    private final String uri;
    private final String digestMethod;
    /**
     * Raw digest bytes; Base64 is used only in the XML attribute. parse turns a missing or empty
     * DigestValue into an empty array.
     */
    private final byte[] digestValue;
    /**
     * Null when absent; referenceElement then omits the TransformAlgorithm attribute.
     */
    private final String transformAlgorithm;

    /**
     * Package-private, so code outside this package gets references from parse or the
     * setXsd/setXslt overloads.
     */
    SchemaReference(String uri, String digestMethod, byte[] digestValue, String transformAlgorithm) {
      this.uri = uri;
      this.digestMethod = digestMethod;
      this.digestValue = digestValue;
      this.transformAlgorithm = transformAlgorithm;
    }

    public String getUri() {
      return uri;
    }

    public String getDigestMethod() {
      return digestMethod;
    }

    public byte[] getDigestValue() {
      return digestValue;
    }

    public String getTransformAlgorithm() {
      return transformAlgorithm;
    }
  }

  /**
   * The schema references that bind the data (and are covered by a signature over the container).
   */
  public static class Signature {
    /**
     * Null unless parse found a UsedXSDReference or the referencing setXsd ran; setXsd(String)
     * sets it back to null.
     */
    private SchemaReference usedXSDReference;
    private SchemaReference usedPresentationSchemaReference;

    public SchemaReference getUsedXSDReference() {
      return usedXSDReference;
    }

    public SchemaReference getUsedPresentationSchemaReference() {
      return usedPresentationSchemaReference;
    }
  }

  private byte[] xmlData;
  private String identifier;
  private String version;
  /**
   * This default stays unless a parsed XMLData carries a non-empty ContentType; toBytes writes it
   * as the XMLData ContentType attribute.
   */
  private String contentType = "application/xml; charset=UTF-8";
  /**
   * UTF-8 XSD bytes when embedded; null when the XSD is referenced, absent, or its embedded
   * section has no child element.
   */
  private byte[] schemaContent;
  private byte[] transformationContent;
  /**
   * Media destination name such as TXT or HTML, written on whichever presentation schema element
   * toBytes emits; toBytes writes TXT when this is null.
   */
  private String mediaType;
  /**
   * Final and returned directly by getSignature, so callers see later setter changes.
   */
  private final Signature signature = new Signature();

  /**
   * A new empty container with no data, identifier or schemas.
   */
  public static IsvsXmlContainer getInstance() {
    return new IsvsXmlContainer();
  }

  /** true when the data is an XML data container (root element XMLDataContainer) */
  public static boolean isContainer(byte[] data) {
    // Any failure, including unparsable or null input, yields false rather than an exception.
    try {
      Element root = parseDocument(data).getDocumentElement();
      return isContainerElement(root);
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Alias of isContainer, as are isDataContainer and isXmlDataContainer.
   */
  public static boolean isIsvsXml(byte[] data) {
    return isContainer(data);
  }

  public static boolean isDataContainer(byte[] data) {
    return isContainer(data);
  }

  public static boolean isXmlDataContainer(byte[] data) {
    return isContainer(data);
  }

  /**
   * Reads a container, or takes a bare XML document as the container's data.
   */
  public static IsvsXmlContainer parse(byte[] data) {
    try {
      Element root = parseDocument(data).getDocumentElement();
      IsvsXmlContainer c = new IsvsXmlContainer();
      // A root outside the container namespace is taken as the form itself: the whole document
      // becomes the data, and the identifier and version come from its namespace.
      if (!isContainerElement(root)) {
        c.xmlData = serialize(root);
        String ns = root.getNamespaceURI() == null ? "" : root.getNamespaceURI();
        // Swaps the form namespace prefix for the document prefix; a namespace without that prefix
        // passes through unchanged.
        c.identifier = ns.replace("http://schemas.gov.sk/form/", "http://data.gov.sk/doc/eform/");
        // The version is the last path segment: a namespace ending in /1.2 gives "1.2", one ending
        // in "/" gives "", and an empty namespace gives "" because lastIndexOf returns -1 and
        // substring(0) returns the whole empty string.
        c.version = ns.endsWith("/") ? "" : ns.substring(ns.lastIndexOf('/') + 1);
        return c;
      }
      // Only element children count, so whitespace and comments between sections are skipped;
      // unknown sections fall to default and are ignored.
      for (Element e : children(root)) {
        // getLocalName is not null here because the builder is namespace-aware.
        switch (e.getLocalName()) {
          case "XMLData":
            c.identifier = e.getAttribute("Identifier");
            c.version = e.getAttribute("Version");
            // getAttribute returns "" for a missing attribute, so an absent ContentType keeps the
            // default.
            if (!e.getAttribute("ContentType").isEmpty()) {
              c.contentType = e.getAttribute("ContentType");
            }
            Element form = firstChild(e);
            // A child element is extracted as its own document; when there is no child element,
            // the trimmed text content is taken as the data in UTF-8.
            c.xmlData = form != null ? serializeDetached(form) : e.getTextContent().trim().getBytes(StandardCharsets.UTF_8);
            break;
          case "UsedSchemasEmbedded":
            for (Element s : children(e)) {
              Element content = firstChild(s);
              // A schema element with no child element stores null, the same as having no such
              // element.
              byte[] bytes = content != null ? serializeDetached(content) : null;
              if ("UsedXSDEmbedded".equals(s.getLocalName())) {
                c.schemaContent = bytes;
              } else if ("UsedPresentationSchemaEmbedded".equals(s.getLocalName())) {
                c.transformationContent = bytes;
                // A missing attribute yields "" here, not null.
                c.mediaType = s.getAttribute("MediaDestinationTypeDescription");
              }
            }
            break;
          case "UsedSchemasReferenced":
            for (Element s : children(e)) {
              // A malformed DigestValue makes the Base64 decoder throw IllegalArgumentException,
              // which the RuntimeException branch rethrows unchanged.
              SchemaReference ref = new SchemaReference(s.getTextContent().trim(), s.getAttribute("DigestMethod"),
                  Base64.getDecoder().decode(s.getAttribute("DigestValue").trim()), emptyToNull(s.getAttribute("TransformAlgorithm")));
              if ("UsedXSDReference".equals(s.getLocalName())) {
                c.signature.usedXSDReference = ref;
              } else if ("UsedPresentationSchemaReference".equals(s.getLocalName())) {
                c.signature.usedPresentationSchemaReference = ref;
                // The embedded media type wins: a value already set is kept here, and an embedded
                // section read after this one overwrites it unconditionally.
                if (c.mediaType == null) {
                  c.mediaType = s.getAttribute("MediaDestinationTypeDescription");
                }
              }
            }
            break;
          default:
            break;
        }
      }
      return c;
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalArgumentException("Not a valid XML data container: " + e.getMessage(), e);
    }
  }

  public Signature getSignature() {
    return signature;
  }

  /** the form XML held in XMLData */
  public byte[] getContent() {
    return xmlData;
  }

  public byte[] getXmlData() {
    return xmlData;
  }

  public byte[] getXml() {
    return xmlData;
  }

  /**
   * True only for an embedded XSD; hasSchemaReference reports a referenced one.
   */
  public boolean hasSchemaData() {
    return schemaContent != null;
  }

  public byte[] getSchemaContent() {
    return schemaContent;
  }

  public boolean hasSchemaReference() {
    return signature.usedXSDReference != null;
  }

  public String getSchemaUri() {
    return signature.usedXSDReference != null ? signature.usedXSDReference.getUri() : null;
  }

  /** the form identifier (namespace of the form XML) */
  public String getNamespace() {
    return identifier;
  }

  /** the location of the XSD the form names (same as getSchemaUri) */
  public String getSchemaLocation() {
    return getSchemaUri();
  }

  public String getTransformationUri() {
    return signature.usedPresentationSchemaReference != null ? signature.usedPresentationSchemaReference.getUri() : null;
  }

  public byte[] getTransformationContent() {
    return transformationContent;
  }

  public boolean hasEmbeddedXslt() {
    return transformationContent != null;
  }

  public byte[] getEmbeddedXslt() {
    return transformationContent;
  }

  /** the output of the presentation schema, e.g. TXT or HTML */
  public String getMediaType() {
    return mediaType;
  }

  /** references the XSD by URI with the digest of its canonicalized content */
  public void setXsd(String uri, String canonicalizationAlgorithm, String digestAlgorithm, byte[] digest) {
    // Switching to a reference drops any embedded XSD, so toBytes writes only the reference; the
    // digest bytes are stored as given.
    signature.usedXSDReference = new SchemaReference(uri, digestMethodUrn(digestAlgorithm), digest, canonicalizationAlgorithm);
    schemaContent = null;
  }

  /** embeds the XSD */
  public void setXsd(String xsd) {
    // Embedding clears the reference; a null xsd throws NullPointerException.
    schemaContent = xsd.getBytes(StandardCharsets.UTF_8);
    signature.usedXSDReference = null;
  }

  /** references the XSLT by URI with the digest of its canonicalized content */
  public void setXslt(String uri, String canonicalizationAlgorithm, String digestAlgorithm, byte[] digest, String transformType) {
    signature.usedPresentationSchemaReference = new SchemaReference(uri, digestMethodUrn(digestAlgorithm), digest, canonicalizationAlgorithm);
    transformationContent = null;
    // mediaTypeOf normalizes the type: "html" becomes "HTML", and null or "" becomes "TXT".
    mediaType = mediaTypeOf(transformType);
  }

  /** embeds the XSLT */
  public void setXslt(String xslt, String transformType) {
    transformationContent = xslt.getBytes(StandardCharsets.UTF_8);
    signature.usedPresentationSchemaReference = null;
    mediaType = mediaTypeOf(transformType);
  }

  /** the container as XML */
  public byte[] toBytes() {
    try {
      // The data, schema and XSLT bytes are reparsed and imported, so each must be a well-formed
      // XML document; any failure surfaces as IllegalStateException.
      Document doc = newBuilder().newDocument();
      Element root = doc.createElementNS(NAMESPACE, "xdc:XMLDataContainer");
      doc.appendChild(root);

      Element data = doc.createElementNS(NAMESPACE, "xdc:XMLData");
      data.setAttribute("ContentType", contentType);
      // A null identifier or version is written as an empty attribute.
      data.setAttribute("Identifier", identifier == null ? "" : identifier);
      data.setAttribute("Version", version == null ? "" : version);
      data.appendChild(doc.importNode(parseDocument(xmlData).getDocumentElement(), true));
      root.appendChild(data);

      // parse can fill both embedded and referenced fields, and then both sections are written.
      if (schemaContent != null || transformationContent != null) {
        Element embedded = doc.createElementNS(NAMESPACE, "xdc:UsedSchemasEmbedded");
        if (schemaContent != null) {
          Element xsd = doc.createElementNS(NAMESPACE, "xdc:UsedXSDEmbedded");
          xsd.appendChild(doc.importNode(parseDocument(schemaContent).getDocumentElement(), true));
          embedded.appendChild(xsd);
        }
        if (transformationContent != null) {
          Element xslt = doc.createElementNS(NAMESPACE, "xdc:UsedPresentationSchemaEmbedded");
          xslt.setAttribute("ContentType", "application/xslt+xml");
          // Falls back to TXT when no media type was set.
          xslt.setAttribute("MediaDestinationTypeDescription", mediaType == null ? "TXT" : mediaType);
          xslt.appendChild(doc.importNode(parseDocument(transformationContent).getDocumentElement(), true));
          embedded.appendChild(xslt);
        }
        root.appendChild(embedded);
      }
      if (signature.usedXSDReference != null || signature.usedPresentationSchemaReference != null) {
        Element referenced = doc.createElementNS(NAMESPACE, "xdc:UsedSchemasReferenced");
        if (signature.usedXSDReference != null) {
          referenced.appendChild(referenceElement(doc, "xdc:UsedXSDReference", signature.usedXSDReference));
        }
        if (signature.usedPresentationSchemaReference != null) {
          Element xslt = referenceElement(doc, "xdc:UsedPresentationSchemaReference", signature.usedPresentationSchemaReference);
          xslt.setAttribute("ContentType", "application/xslt+xml");
          xslt.setAttribute("MediaDestinationTypeDescription", mediaType == null ? "TXT" : mediaType);
          referenced.appendChild(xslt);
        }
        root.appendChild(referenced);
      }
      return serialize(root);
    } catch (Exception e) {
      throw new IllegalStateException("Could not write the XML data container: " + e.getMessage(), e);
    }
  }

  private static Element referenceElement(Document doc, String name, SchemaReference ref) {
    Element e = doc.createElementNS(NAMESPACE, name);
    // Omitted when null, matching parse's emptyToNull, so a round trip keeps the attribute absent.
    if (ref.getTransformAlgorithm() != null) {
      e.setAttribute("TransformAlgorithm", ref.getTransformAlgorithm());
    }
    e.setAttribute("DigestMethod", ref.getDigestMethod());
    // A null digest makes the encoder throw, which toBytes reports as IllegalStateException.
    e.setAttribute("DigestValue", Base64.getEncoder().encodeToString(ref.getDigestValue()));
    e.setTextContent(ref.getUri());
    return e;
  }

  private static String digestMethodUrn(String digestAlgorithm) {
    try {
      // Prefixes the result of the MessageDigestUtil lookup with urn:oid:; if the lookup throws,
      // the algorithm name is used unchanged as the DigestMethod.
      return "urn:oid:" + MessageDigestUtil.getMessageDigestOidByIdentifier(digestAlgorithm);
    } catch (Exception e) {
      return digestAlgorithm;
    }
  }

  private static String mediaTypeOf(String transformType) {
    // Locale.ROOT keeps upper-casing independent of the default locale, so "xhtml" always becomes
    // "XHTML".
    return transformType == null || transformType.isEmpty() ? "TXT" : transformType.toUpperCase(Locale.ROOT);
  }

  private static boolean isContainerElement(Element root) {
    // Matching by prefix accepts any version of the container namespace.
    return "XMLDataContainer".equals(root.getLocalName()) && root.getNamespaceURI() != null
        && root.getNamespaceURI().startsWith(NAMESPACE_PREFIX);
  }

  private static String emptyToNull(String s) {
    return s == null || s.isEmpty() ? null : s;
  }

  private static java.util.List<Element> children(Element parent) {
    java.util.List<Element> list = new java.util.ArrayList<>();
    // Walks the siblings directly and keeps only element nodes, in document order.
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE) {
        list.add((Element) n);
      }
    }
    return list;
  }

  /**
   * Null when the parent has no element child; text-only elements end up here.
   */
  private static Element firstChild(Element parent) {
    java.util.List<Element> list = children(parent);
    return list.isEmpty() ? null : list.get(0);
  }

  private static DocumentBuilder newBuilder() throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    // This feature makes parsing fail on any document with a DOCTYPE declaration, which
    // isContainer reports as false, parse as IllegalArgumentException and toBytes as
    // IllegalStateException.
    f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    return f.newDocumentBuilder();
  }

  private static Document parseDocument(byte[] data) throws Exception {
    // Each call builds a new factory and builder, so no parser state is shared between calls.
    return newBuilder().parse(new ByteArrayInputStream(data));
  }

  /** an element on its own, without the namespace declarations of its ancestors */
  private static byte[] serializeDetached(Element element) throws Exception {
    Document doc = newBuilder().newDocument();
    // Importing copies the subtree into a new document, so it can be serialized as that document's
    // root.
    doc.appendChild(doc.importNode(element, true));
    return serialize(doc.getDocumentElement());
  }

  private static byte[] serialize(Node node) throws Exception {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    // "no" keeps the XML declaration, so every serialized part starts with one and is encoded in
    // UTF-8.
    t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    t.transform(new DOMSource(node), new StreamResult(out));
    return out.toByteArray();
  }
}
