/*
 * Validates XAdES signatures in envelope formats whose root is DataEnvelope or DataSignatures. The
 * constructor checks the root and namespace. It then either validates a document that the
 * superclass reports invalid, or splits a valid one into nested validators, one per ds:Signature.
 * Each nested validator is built from a fresh envelope holding that signature and the nodes it
 * references. readReferenceContent sets aside verification-data elements, verify turns them into
 * XadesSkDataReferences, and validateExtensions checks those against the schema and XSLTs supplied
 * beforehand.
 */
package com.brisarex.crypto.signcontainers.xades.validator;

import com.brisarex.dortara.crypto.DigestUtil;

import com.brisarex.crypto.signcontainers.xades.exceptions.InvalidXadesFormat;
import com.brisarex.crypto.signcontainers.xades.exceptions.XadesInvalidSignatureHashException;
import com.brisarex.crypto.signcontainers.xades.xades_sk.XadesSkDataReferences;
import com.brisarex.document.DocumentOptions;
import com.brisarex.model.document.SignedDocument;
import com.brisarex.model.verify.ReferenceContent;
import com.brisarex.dortara.database.entity.Xsd;
import com.brisarex.dortara.database.entity.Xslt;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.xml.XmlTransformer;
import com.brisarex.dortara.xml.XmlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;

import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XadesSkValidator extends AbstractXadesValidator
{

    /**
     * Verification-data nodes set aside by readReferenceContent; verify converts them into
     * dataVerifications.
     */
    private final List<Node> collectedNodes = new LinkedList<>();

    private static final Logger log4 = LogManager.getLogger(XadesSkValidator.class.getName());

    public enum InnerDocumentType
    {
        NOT_DETERMINED, PDFv10, PDFv11, XMLv1, XMLv2, TXTv1, PNGv1;
    }

    private final List<XadesSkDataReferences> dataVerifications = new LinkedList<>();
    private final String namespace;
    private boolean dataSignatures = false;
    /**
     * Canonical signature value with an xmlns:xzep declaration inserted; it stays null when no Id
     * attribute is found past the first character.
     */
    private byte[] c14nSignatureValueWithNamespace = null;

    /**
     * Empty by default; validateExtensions treats both an empty list and null as no XSLTs
     * supplied.
     */
    protected List<Xslt> xslts = ImmutableList.of();
    protected Xsd schema = null;
    /**
     * Set by validateExtensions to the first XSLT whose digest matches.
     */
    protected Xslt matchedXslt = null;

    /**
     * Wrapping of invalid documents is enabled here, and nested validators inherit the same
     * setting.
     */
    public XadesSkValidator(byte[] signature) throws ParserConfigurationException, SAXException, Exception, InvalidXadesFormat
    {
        this(signature, true);
    }

    private XadesSkValidator(byte[] signature, boolean wrapUp) throws ParserConfigurationException, SAXException, Exception, InvalidXadesFormat
    {
        super(signature);


        Document doc = XmlUtil.loadDocument(signature);
        Node n = doc.getFirstChild();

        // Root names are compared case-insensitively, and any other root raises
        // InvalidXadesFormat.
        if (n.getLocalName().equalsIgnoreCase("DataEnvelope") || n.getLocalName().equalsIgnoreCase("DataSignatures"))
        {
            namespace = n.getNamespaceURI();

            // Only the three base-format namespace versions and the three data-signatures
            // namespace versions are accepted.
            if (!namespace.equalsIgnoreCase("http://www.ditec.sk/ep/signature_formats/xades_zep/v1.0")
                    && !namespace.equalsIgnoreCase("http://www.ditec.sk/ep/signature_formats/xades_zep/v1.1")
                    && !namespace.equalsIgnoreCase("http://www.ditec.sk/ep/signature_formats/xades_zep/v2.0")
                    && !namespace.equalsIgnoreCase("http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v1.0")
                    && !namespace.equalsIgnoreCase("http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v1.1")
                    && !namespace.equalsIgnoreCase("http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v2.0"))
                throw new InvalidXadesFormat("Invalid namespace: " + n.getNamespaceURI());

            if (namespace.equalsIgnoreCase("http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v1.0")
                    || namespace.equalsIgnoreCase("http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v1.1")
                    || namespace.equalsIgnoreCase("http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v2.0"))
            {
                this.dataSignatures = true;
            }

            // isValid comes from the superclass. When it is false, the document is optionally
            // copied into a DataEnvelope with no namespace and then validated once as a whole.
            if (!isValid())
            {
                if (wrapUp)
                    this.document = wrapInDataEnvelope(this.document);
                validateSignature();
            }
            else
            {
                // For a valid document, each ds:Signature anywhere in it becomes its own nested
                // validator, stored in counterSignatures in document order.
                NodeList signaturesList = document.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");

                this.counterSignatures = new ArrayList<>();
                for (int i = 0; i < signaturesList.getLength(); i++)
                {
                    Element sigNode = (Element) signaturesList.item(i);

                    // This code builds data envelope
                    ArrayList<Node> finalSignatures = collectReferencedNodes(sigNode, this.document);
                    // The envelope's xzep namespace is the value of this signature's
                    // SignatureVersion element, looked up under the three base-format namespaces.
                    byte[] dataEn = buildDataEnvelope(finalSignatures, sigNode, XmlUtil.getElementValue(sigNode, "SignatureVersion",
                            new String[]{
                                    "http://www.ditec.sk/ep/signature_formats/xades_zep/v1.0",
                                    "http://www.ditec.sk/ep/signature_formats/xades_zep/v1.1",
                                    "http://www.ditec.sk/ep/signature_formats/xades_zep/v2.0"
                            }));

                    // The nested validator checks the rebuilt envelope from scratch, so a nested
                    // envelope that is again valid is split once more.
                    XadesSkValidator innerSig = new XadesSkValidator(dataEn, wrapUp);
                    this.counterSignatures.add(innerSig);
                }

            }
        }
        else
            throw new InvalidXadesFormat("No DataEnvelope");

    }

    @Override
    public void verify() throws XadesInvalidSignatureHashException, Exception
    {
        // Conversion runs after the superclass verification, and only nodes collected by
        // readReferenceContent by that point are converted.
        super.verify();
        appendIdSuffixToVerificationData();

    }

    /**
     * Returns the validator that verified the signature: this one, or, when the hash check fails,
     * a new one built from the same bytes with wrapping disabled. Callers must use the returned
     * instance.
     */
    public XadesSkValidator extractSigningCertificate() throws XadesInvalidSignatureHashException, Exception
    {
        try
        {
            verify();
            return this;
        }
        catch (XadesInvalidSignatureHashException ex)
        {
            log4.warn("Repacked xades signature seems to be invalid. Trying verify not repacked signature. " + ex.toString());
            // With wrapping disabled, an invalid document is validated as it stands rather than
            // inside a rebuilt DataEnvelope.
            XadesSkValidator validator = new XadesSkValidator(this.getDocumentBytes(), false);
            validator.verify();
            return validator;
        }
    }


    @Override
    protected void extractSignatureValues(Element sigElement, XMLSignature xmlSignature) throws Exception
    {
        super.extractSignatureValues(sigElement, xmlSignature);
        String cannonicalizedSignature = new String(this.c14nSignatureValue, "UTF-8");
        // Insert the xzep namespace declaration right before the Id attribute, if there is one
        int idx = cannonicalizedSignature.indexOf("Id=") - 1;
        if (idx > 0)
            this.c14nSignatureValueWithNamespace = (cannonicalizedSignature.substring(0, idx) + String.format(" xmlns:xzep=\"%s\"", this.namespace) + cannonicalizedSignature.substring(idx, cannonicalizedSignature.length())).getBytes("UTF-8");
    }

    /**
     * Builds a new document whose root is a DataEnvelope declaring only the ds prefix, holding
     * deep copies of every child of the original first child. The copy is serialized and parsed
     * again, so the result is a freshly loaded document and the input is left unchanged.
     */
    private static Document wrapInDataEnvelope(Document document) throws SAXException, TransformerException,
            ParserConfigurationException, IOException, TransformerFactoryConfigurationError, DOMException
    {
        String envelopePrototype = "<DataEnvelope xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"></DataEnvelope>";

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder dBuilder = dbf.newDocumentBuilder();

        try (ByteArrayInputStream in = new ByteArrayInputStream(envelopePrototype.getBytes("UTF-8"));
             ByteArrayOutputStream out = new ByteArrayOutputStream())
        {
            Document invalidSignature = dBuilder.parse(in);
            Element invalidEnvelope = invalidSignature.getDocumentElement();

            // importNode copies without detaching nodes from the source, so indexing the original
            // child list stays stable through the loop.
            for (int i = 0; i < document.getFirstChild().getChildNodes().getLength(); i++)
            {
                invalidEnvelope.appendChild(
                        invalidSignature.importNode(document.getFirstChild().getChildNodes().item(i), true));
            }
            DOMSource domSource = new DOMSource(invalidEnvelope);
            StreamResult result = new StreamResult(out);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.transform(domSource, result);
            return XmlUtil.loadDocument(out.toByteArray());
        }
    }

    @Override
    public SignatureType getSignatureType()
    {
        return SignatureType.XADES_SK;
    }

    /**
     * Returns the live list of verification-data references, which is empty until verify has run.
     */
    public List<XadesSkDataReferences> validateReferences()
    {
        return this.dataVerifications;
    }

    /**
     * Each call appends one XadesSkDataReferences per collected node, and having none at all is
     * treated as a format error.
     */
    public void appendIdSuffixToVerificationData() throws JAXBException, SAXException, InvalidXadesFormat, Exception
    {
        for (Node node : this.collectedNodes)
        {
            this.dataVerifications.add(new XadesSkDataReferences(node));
        }

        if (this.dataVerifications.isEmpty())
            throw new InvalidXadesFormat("Cannot find data verification element");
    }

    @Override
    public void validateExtensions() throws Exception
    {

        // Schema and XSLTs must be set before this runs; without them the found flags are false
        // and no digest or schema check happens.
        boolean dynamicSchemaPresent = schema != null;
        boolean dynamicXsltsPresent = xslts != null && !xslts.isEmpty();

        for (XadesSkDataReferences reference : this.dataVerifications)
        {
            // Only XML verification data is checked here; references for other content types are
            // skipped.
            if (reference.isXmlData())
            {
                SignedDocument sd = super.findDocument(reference.getDataTarget());
                // The schema URI and the visual transform URI come from the first XML reference
                // found by findDataVerification, not necessarily from the reference being
                // processed.
                sd.setValidationData(new ReferenceContent(getDataName()));
                sd.getValidationData().setFound(dynamicSchemaPresent);
                if (dynamicSchemaPresent)
                {
                    sd.getValidationData().setContent(schema.getSchemaContent());
                    sd.getValidationData().setDigestValid(DigestUtil.matchesDigest(reference.getSchemaDigestValue(), reference.getSchemaDigestMethod(), schema.getSchemaContent(), reference.getSchemaTransformAlgorithm()));
                    boolean isValid = validateAgainstSchema(sd.getContent(), schema.getSchemaContent());
                    // Both options of the document result are set to the outcome of schema
                    // validation.
                    sd.setSignatureResult(new DocumentOptions(isValid, isValid));
                }

                // The timestamp slot of the signed document carries the XSLT check result.
                sd.setTimestampData(new ReferenceContent(getDataReference()));
                sd.getTimestampData().setFound(dynamicXsltsPresent);
                if (dynamicXsltsPresent)
                {
                    boolean validHash = false;
                    // TRY to find correct XSLT
                    for (Xslt xslt : xslts)
                    {
                        // Content is overwritten for each XSLT tried, so with no match it holds
                        // the last XSLT in the list.
                        sd.getTimestampData().setContent(xslt.getXsltContent());
                        validHash = DigestUtil.matchesDigest(reference.getVisualDigestValue(), reference.getVisualDigestMethod(), xslt.getXsltContent(), reference.getVisualTransformAlgorithm());
                        if (validHash)
                        {
                            matchedXslt = xslt;
                            break;
                        }
                    }

                    sd.getTimestampData().setDigestValid(validHash);
                }
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected byte[] readReferenceContent(Reference ref) throws IOException, ParserConfigurationException, SAXException, TransformerException
    {
        // The stream may already have been read while digesting. If it supports mark and reports
        // nothing available, reset rewinds it to the last mark.
        InputStream is = ref.getDigestInputStream();
        if (is.markSupported())
        {
            if (is.available() == 0)
            {
                is.reset();
            }
        }

        byte[] documentContent = ByteStreams.toByteArray(is);

        // Empty content yields null, like the KeyInfo and verification-data cases below, so such
        // references supply no document content.
        if (documentContent == null || documentContent.length == 0)
            return null;

        // A leading '<' is the only test for XML; any other content, including XML with leading
        // whitespace, is returned as raw bytes.
        if (documentContent[0] == '<')
        {
            Document doc1 = XmlUtil.loadDocument(documentContent);
            if (doc1.getDocumentElement().getLocalName().equalsIgnoreCase("KeyInfo"))
                return null;

            NodeList nl = doc1.getDocumentElement().getChildNodes();

            Node innerNode = null;
            // Skips text and comment nodes, which have no local name, and takes the first element
            // child of the root.
            for (int i = 0; i < nl.getLength(); i++)
            {
                Node candidate = nl.item(i);
                if (candidate.getLocalName() != null)
                {
                    innerNode = candidate;
                    break;
                }
            }

            if (innerNode == null)
                return null;

            // Example: an Object whose first element is XMLVerificationDataValues is stored for
            // verify and is not treated as a signed document.
            if ("XMLVerificationDataValues".equalsIgnoreCase(innerNode.getLocalName())
                    || "XMLVerificationDataReferences".equalsIgnoreCase(innerNode.getLocalName())
                    || "PDFVerificationData".equalsIgnoreCase(innerNode.getLocalName())
                    || "TXTVerificationData".equalsIgnoreCase(innerNode.getLocalName())
                    || "PNGVerificationData".equalsIgnoreCase(innerNode.getLocalName()))
            {
                this.collectedNodes.add(innerNode);
                return null;
            }

            // Any other first element is serialized on its own, dropping the wrapping root and any
            // later siblings.
            return XmlTransformer.convertToByteArray(innerNode, true);
        }
        else
            return documentContent;
    }

    /**
     * Gathers the data nodes a signature covers: the nodes its Manifest references point at by Id,
     * or, when it has no Manifest, every ds:Object in the whole document, including those of other
     * signatures.
     */
    private static ArrayList<Node> collectReferencedNodes(Element sigNode, Document doc)
    {
        ArrayList<Node> finalSignatures = new ArrayList<Node>();

        // This code collects nodes stored in manifest
        NodeList dnl = sigNode.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Manifest");
        if (dnl.getLength() > 0)
        {

            for (int j = 0; j < dnl.getLength(); j++)
            {
                Element ref = (Element) dnl.item(j);
                // Every Reference element of the Manifest is read; whitespace nodes are skipped.
                NodeList refs = ref.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Reference");
                for (int k = 0; k < refs.getLength(); k++)
                {
                    Element refDataDescription = (Element) refs.item(k);

                    // Every '#' is removed, so a URI of #obj1 looks up Id obj1; a reference whose
                    // target is not found is dropped.
                    String value = refDataDescription.getAttribute("URI").replace("#", "");
                    Node dataNode = XmlUtil.getNodeByAttributeValue(doc.getFirstChild(), "Id", value);

                    if (dataNode != null)
                        finalSignatures.add(dataNode);
                }
            }
        }
        else
        {
            dnl = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Object");

            for (int j = 0; j < dnl.getLength(); j++)
            {
                Node obj = dnl.item(j);
                finalSignatures.add(obj);
            }
        }
        return finalSignatures;
    }

    /**
     * Concatenates the serialized nodes inside a DataEnvelope root that binds xzep to the given
     * namespace and also declares ds, with the signature node appended last.
     */
    public static byte[] buildDataEnvelope(ArrayList<Node> finalSignatures, Node newRootChild, String namespace) throws Exception
    {
        StringBuilder data2Sign = new StringBuilder();
        data2Sign.append("<xzep:DataEnvelope xmlns:xzep=");
        data2Sign.append("\"" + namespace + "\"");
        data2Sign.append(" ").append("xmlns:ds=\"").append("http://www.w3.org/2000/09/xmldsig#").append("\">");
        for (Node node : finalSignatures)
        {
            data2Sign.append(XmlTransformer.convertToString(node, true));
        }
        data2Sign.append(XmlTransformer.convertToString(newRootChild, true));
        data2Sign.append("</xzep:DataEnvelope>");
        return data2Sign.toString().getBytes("UTF-8");
    }

    public String getNamespace()
    {
        return this.namespace;
    }

    /**
     * Returns the first XML verification reference, or null; getDataName and getDataReference read
     * their URIs from it.
     */
    public XadesSkDataReferences findDataVerification()
    {
        for (XadesSkDataReferences verification : this.dataVerifications)
        {
            if (verification.isXmlData())
                return verification;
        }

        return null;
    }

    public String getDataReference()
    {
        XadesSkDataReferences verification = findDataVerification();
        if (verification == null)
            return null;
        return verification.getVisualTransformUri();
    }

    /**
     * Accepts null, which validateExtensions treats as no XSLTs.
     */
    public void setXslts(List<Xslt> xslts)
    {
        this.xslts = xslts;
    }

    public List<Xslt> getXslts()
    {
        return this.xslts;
    }

    public String getDataName()
    {
        XadesSkDataReferences verification = findDataVerification();
        if (verification == null)
            return null;
        return verification.getSchemaUri();
    }

    public void setSchema(Xsd value)
    {
        this.schema = value;
    }

    public Xsd getSchema()
    {
        return this.schema;
    }

}
