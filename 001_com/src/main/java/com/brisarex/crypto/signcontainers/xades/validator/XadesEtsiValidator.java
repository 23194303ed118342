/*
 * Validates XAdES signatures whose signed data sit in ds:Object elements. The constructor parses
 * the bytes and runs the base validateSignature. verify runs the base checks and then turns base64
 * object content into SignatureAttachments. getReferencedObjects gathers, for each Object-typed
 * SignedInfo reference, its identifier, mime type, encoding and text, either from cached
 * dereferenced data or by finding the element by Id. readReferenceContent gives the base class
 * each reference's digested bytes and leaves out a referenced KeyInfo.
 */
package com.brisarex.crypto.signcontainers.xades.validator;

import com.brisarex.crypto.signcontainers.xades.ReferenceInfo;
import com.brisarex.crypto.signcontainers.xades.exceptions.InvalidXadesFormat;
import com.brisarex.crypto.signcontainers.xades.exceptions.XadesInvalidSignatureHashException;
import com.brisarex.model.verify.SignatureAttachment;
import com.brisarex.dortara.web.common.SignatureType;
import com.brisarex.dortara.xml.XmlUtil;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.Reference;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xerces.dom.DeferredTextImpl;
import org.sourceforge.migbase64.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XadesEtsiValidator extends AbstractXadesValidator {

    private static final Logger log = LogManager.getLogger(XadesEtsiValidator.class);

    /**
     * Signature parsing runs here, so a malformed signature surfaces as a constructor exception;
     * bindDocuments and verify may follow.
     */
    public XadesEtsiValidator(final byte[] documentBytes)
            throws javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException, Exception, InvalidXadesFormat {
        super(documentBytes);

        validateSignature();
    }

    @Override
    public SignatureType getSignatureType() {
        return SignatureType.XADES_ETSI;
    }

    /**
     * Each referenced object is base64-decoded, and a declared encoding other than base64 or none
     * throws. Objects whose name starts with "attachment", ignoring case, are added to the base
     * class's attachment list.
     */
    private void extractAttachments() throws Exception {
        List<ReferenceInfo> signedData = getReferencedObjects();

        for (ReferenceInfo referenceInfo : signedData) {

            final String fileName = referenceInfo.getFirst();

            byte[] data = null;
            if ("http://www.w3.org/2000/09/xmldsig#base64".equalsIgnoreCase(referenceInfo.getFourth())
                    || null == referenceInfo.getFourth()) {
                data = Base64.decode(referenceInfo.getThird());
            } else
                throw new UnsupportedOperationException("Not supported encoding: " + referenceInfo.getFourth());

            if (fileName != null &&
                    referenceInfo.getFirst().toLowerCase().startsWith("attachment")) {
                SignatureAttachment attachment = new SignatureAttachment(data, referenceInfo.getSecond(), fileName);

                getAttachments().add(attachment);
            } else if (fileName == null) {
                String documentName = "unknown";
            }
        }
    }

    @Override
    public void verify() throws XadesInvalidSignatureHashException, Exception {
        // super.verify throws on any failed check, so attachments are extracted only from a
        // signature that passed.
        super.verify();

        // collect attachments from the referenced objects
        this.extractAttachments();
    }

    public List<ReferenceInfo> getReferencedObjects() throws Exception
    {
        final List<ReferenceInfo> result = new LinkedList<>();

        for (final Reference ref : this.xmlSignature.getSignedInfo().getReferences()) {
            final String type = ref.getType();
            // References without a type, or with another type, are skipped.
            if (type == null || !type.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#Object"))
                continue;

            // With reference caching on, this is non-null only after the reference was validated;
            // null falls into the element-lookup branch below.
            final Data data = ref.getDereferencedData();

            // v etsi xades je object referencia vzdy na <Object>
            // <Object xmlns="http://www.w3.org/2000/09/xmldsig#" Id="guid1" MimeType="application/pdf" Encoding="http://www.w3.org/2000/09/xmldsig#base64">JVBERi0NCi[...]</Object>
            if (data instanceof OctetStreamData) {
                String content = "";
                try (final InputStream is = ((OctetStreamData) data).getOctetStream()) {
                    content = new String(IOUtils.toByteArray(is), "UTF-8");
                    result.add(new ReferenceInfo(ref.getURI(), null, null, content));
                }
            } else {
                // reference to id of element ("#id")
                final Element docNode = getDocument().getDocumentElement();
                // Strips the leading "#" and looks the element up by Id in the whole document.
                final Node objectNode = XmlUtil.getElementById(docNode, ref.getURI().substring(1));

                // Only ds:Object elements are used; any other referenced element is skipped.
                if (!objectNode.getLocalName().equalsIgnoreCase("Object")
                        || !objectNode.getNamespaceURI().equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#"))
                    continue;

                String objectId = null;
                String mimetype = null;
                String encoding = null;

                final NamedNodeMap attrs = objectNode.getAttributes();
                // Attributes are matched by local name ignoring case; if a name repeats, the last
                // value wins.
                for (int i = 0; i < attrs.getLength(); ++i) {
                    if (attrs.item(i).getLocalName().equalsIgnoreCase("id"))
                        objectId = attrs.item(i).getNodeValue();

                    if (attrs.item(i).getLocalName().equalsIgnoreCase("MimeType"))
                        mimetype = attrs.item(i).getNodeValue();

                    if (attrs.item(i).getLocalName().equalsIgnoreCase("Encoding"))
                        encoding = attrs.item(i).getNodeValue();
                }

                Node contentNode = objectNode.getFirstChild();
                final String content;

                // Only a deferred Xerces text node as first child is accepted; any other first
                // child throws UnsupportedOperationException.
                if (contentNode instanceof DeferredTextImpl) {
                    content = contentNode.getNodeValue();
                } else {
                    log.error("Unsupported XAdES ETSI format. Not supported implementation for node class: "
                            + contentNode.getClass().getName());
                    throw new UnsupportedOperationException("Unsupported XAdES ETSI format.");
                }

                result.add(new ReferenceInfo(objectId, mimetype, encoding, content));
            }
        }

        return result;
    }

    /**
     * This signature type has no extra checks to run.
     */
    @Override
    public void validateExtensions() throws Exception {
    }

    @Override
    protected byte[] readReferenceContent(final Reference reference)
            throws IOException, ParserConfigurationException, SAXException, TransformerException {
        // Relies on the cached digest input kept because reference caching is enabled.
        if (reference.getDigestInputStream() == null)
            return null;

        final InputStream is = reference.getDigestInputStream();
        // Rewinds a markable stream that an earlier read, such as the one in validateReference,
        // has already drained.
        if (is.markSupported() && is.available() == 0)
            is.reset();

        final byte[] contentBytes = ByteStreams.toByteArray(is);
        if (contentBytes == null || contentBytes.length == 0)
            return null;

        // a referenced KeyInfo element is not a signed document
        if (contentBytes[0] == '<') {
            // Only the first byte is tested, so content that starts with anything other than "<"
            // is returned without being parsed.
            final Document doc = XmlUtil.loadDocument(contentBytes);
            if (doc.getDocumentElement().getLocalName().equalsIgnoreCase("KeyInfo"))
                return null;
        }

        return contentBytes;
    }
}
