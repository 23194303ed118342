/*
 * Reads and writes ASiC-S zip containers that hold one signed document, optional extra documents,
 * and CAdES, XAdES or timestamp signatures. parseContainer sorts each zip entry by its path and
 * extension into the mimetype, the signature list, the document list or the signed document. Where
 * it can, it records validity flags and errors instead of failing. validate checks those flags,
 * the mix of signature types and the collected errors. buildZip calls validate before writing the
 * mimetype, documents and signatures into a new zip, and toString reports the same flags for
 * logging.
 */
package app.asic;

import com.brisarex.crypto.signcontainers.asic.AsicContainer;
import com.brisarex.crypto.signcontainers.asic.AsicContainerException;
import com.brisarex.crypto.signcontainers.asic.AsicSignatureInfo;
import com.brisarex.model.document.DocumentInfo;
import com.brisarex.model.document.SignedDocument;
import com.brisarex.dortara.qsigncommons.zip.ZipContainer;
import com.brisarex.dortara.xml.XmlTransformer;
import com.brisarex.dortara.xml.XmlUtil;
import com.google.common.base.Joiner;
import com.google.common.base.Throwables;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.cms.CMSSignedData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class AsicArchive extends AsicContainer {
    private static final Logger logger = LogManager.getLogger(AsicArchive.class);

    public SignedDocument getSignedDocument() {
        return signedDocument;
    }

    public void setSignedDocument(SignedDocument signedDocument) {
        this.signedDocument = signedDocument;
    }

    /**
     * The single data entry of the container; parseContainer sets it from an entry outside
     * META-INF, and buildZip writes it right after the mimetype.
     */
    private SignedDocument signedDocument;

    @Override
    public byte[] buildZip() throws AsicContainerException {
        // Validation runs first, so an invalid container throws before any zip data is built.
        validate();

        ZipContainer.Builder builder = new ZipContainer.Builder();

        // The mimetype entry is added first, stored uncompressed, as ASiC readers expect; its
        // value is also copied into the zip comment as "mimetype=" followed by the value.
        if (this.getMimetype() != null) {
            builder.withZipComment("mimetype=" + this.getMimetype());
            builder.addFileUncompressedWithCRC("mimetype", this.getMimetype().getBytes());
        }

        // Requires signedDocument to be set; the extra documents follow it in list order.
        builder.addFile(this.signedDocument.getName(), this.signedDocument.getContent());
        if (this.documents != null && this.documents.size() > 0) {
            for (DocumentInfo document : this.documents) {
                builder.addFile(document.getName(), document.getContent());
            }
        }

        // Any failure while loading or adding signatures becomes an AsicContainerException whose
        // message drops the cause; the cause is only logged.
        try {
            super.loadSignatures();
            for (AsicSignatureInfo signature : this.getSignatures()) {
                builder.addFile(signature.getPath(), signature.getData());
            }
        } catch (Exception e) {
            logger.error("Could not merge signatures", e);
            throw new AsicContainerException("Could not merge signatures");
        }

        try {
            // I/O errors from writing the zip are rethrown unchecked.
            return builder.build().saveZip();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a container from raw zip bytes, handling entries one by one in zip order. Unreadable
     * p7s or tst signatures only get validContent set to false. An unparsable XML signature or an
     * unreadable archive aborts with an unchecked exception.
     */
    public static AsicArchive parseContainer(String fileName, byte[] data) {
        AsicArchive container = new AsicArchive();
        container.init(fileName, "asics", "scs");
        ZipContainer asic;
        try {
            asic = ZipContainer.loadArchive(data);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // The whole zip comment, or "" when there is none, becomes the extension, and below it can
        // also become the signed document's mime type.
        String extension = asic.getZipComment().or("");
        container.setExtension(extension);
        List<ZipContainer.ArchiveFile> archiveFiles = asic.getZipEntries();

        for (ZipContainer.ArchiveFile archiveFile : archiveFiles) {
            String path = archiveFile.path;
            byte[] document = archiveFile.data;

            // Only the bare directory entry is skipped; files under it reach the meta-inf branch
            // below.
            if ("META-INF/".equalsIgnoreCase(path)) {
                continue;
            } else if ("mimetype".equalsIgnoreCase(path)) {
                String docMimetype = new String(document);
                container.setMimetype(docMimetype);

                // The comparison is on the lowercased text, so "APPLICATION/VND.ETSI.ASIC-S+ZIP"
                // also counts; any other value leaves validMimetype unchanged.
                if (docMimetype.toLowerCase().equals("application/vnd.etsi.asic-s+zip")) {
                    container.setValidMimetype(true);
                }
            } else if (path.toLowerCase().contains("meta-inf")) {
                switch (FilenameUtils.getExtension(path).toLowerCase()) {
                    case "p7s": {
                        AsicSignatureInfo signature = new AsicSignatureInfo();
                        signature.setData(document);
                        signature.setPath(path);
                        signature.setType(AsicSignatureInfo.AsicSignatureTypeEnum.CAdES);
                        signature.setValidExtension(true);

                        // Parsing as CMS only decides validContent; the raw bytes are kept as the
                        // signature data either way.
                        try {
                            CMSSignedData signedData = new CMSSignedData(document);
                            signature.setValidContent(true);
                            signedData = null;
                        } catch (Exception ex) {
                            logger.warn("ASiCs - signature could not be read. " + ex.getMessage());
                            signature.setValidContent(false);
                        }

                        container.getSignatures().add(signature);
                        break;
                    }

                    case "xml":
                        try {
                            Document doc = XmlUtil.loadDocument(document);
                            List signatures = XmlUtil.nodeListToList(
                                    doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature"));

                            // each signature is stored on its own as the only child of the document
                            for (int i = 0; i < signatures.size(); i++) {
                                Element authenticationCertificateSignatureNode = (Element) signatures.get(i);
                                XmlUtil.removeAllChildren(doc);
                                doc.getDocumentElement().appendChild(authenticationCertificateSignatureNode);

                                document = XmlTransformer.convertToByteArray(doc.getDocumentElement());
                                // One XML file holding N signatures yields N XAdES entries that
                                // all share the same path.
                                container.addSignature(new AsicSignatureInfo(document, path,
                                        AsicSignatureInfo.AsicSignatureTypeEnum.XAdES, true, true));
                            }
                        } catch (IOException | ParserConfigurationException | TransformerException
                                | SAXException e) {
                            logger.warn("ASiCe - XAdES signature has invalid structure. " + e.getMessage());
                            // Unlike the p7s and tst cases, a malformed XML signature aborts the
                            // whole parse instead of being flagged.
                            throw Throwables.propagate(e);
                        }
                        break;

                    case "tst": {
                        AsicSignatureInfo signature = new AsicSignatureInfo();
                        signature.setData(document);
                        signature.setPath(path);
                        signature.setType(AsicSignatureInfo.AsicSignatureTypeEnum.Timestamp);
                        signature.setValidExtension(true);

                        try {
                            CMSSignedData tst = new CMSSignedData(document);
                            signature.setValidContent(true);
                            tst = null;
                        } catch (Exception ex) {
                            logger.warn("ASiCs - timestamp could not be read. " + ex.getMessage());
                            signature.setValidContent(false);
                        }

                        container.getSignatures().add(signature);
                        break;
                    }

                    case "ers": {
                        logger.warn("ers is not supported yet.");
                        // ers files are kept as ordinary documents, so buildZip writes them back
                        // unchanged, but they do not count as signatures.
                        container.getDocuments().add(new DocumentInfo(path, document));
                        break;
                    }

                    default:
                        // Other META-INF files, such as manifests, are kept as plain documents.
                        container.getDocuments().add(new DocumentInfo(path, document));
                        break;
                }
            } else {
                try {
                    // Every entry outside META-INF other than mimetype lands here. With several
                    // such entries, each one replaces the previous one, so the last in zip order
                    // stays.
                    SignedDocument doc = new SignedDocument(path, document);

                    // The zip comment becomes the document's mime type unless it is empty or
                    // equals the ASiC-S mimetype; for example, a comment "text/plain" sets the
                    // mime type to "text/plain".
                    if (!"".equals(extension) && !"application/vnd.etsi.asic-s+zip".equalsIgnoreCase(extension)) {
                        doc.setMimeType(extension);
                    }

                    container.setSignedDocument(doc);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        // A missing signed document is recorded as an error, not thrown; validate raises it later,
        // once a valid signature is present.
        if (container.getSignedDocument() == null) {
            logger.warn("Couldn't find any signed document");
            container.addError("Couldn't find any signed document");
        }

        // CAdES validation of the signed document runs only for CAdES containers, and any failure
        // is only logged, so the container is still returned.
        try {
            if (container.getSignatureType() == AsicSignatureInfo.AsicSignatureTypeEnum.CAdES) {
                validateCades(container.getSignedDocument());
            }
        } catch (Exception e) {
            logger.catching(e);
        }

        return container;
    }

    /**
     * Throws on the first rule that fails, in this order: no valid extension and no valid
     * mimetype, then no signatures at all, then CAdES mixed with XAdES, then no signature with
     * both valid content and a valid extension, then any collected error.
     */
    public void validate() throws AsicContainerException {
        if (this.validExtension || this.validMimetype) {
            if (this.signatures != null && !this.signatures.isEmpty()) {
                boolean validSignature = false;
                int aCount = 0;
                int bCount = 0;

                for (AsicSignatureInfo sgn : this.signatures) {
                    // One signature that is valid in both respects is enough.
                    if (sgn.isValidContent() && sgn.isValidExtension()) {
                        validSignature = true;
                    }

                    // Timestamps are counted in neither total, so one CAdES signature plus a
                    // timestamp gives aCount 1 and bCount 0 and passes; one CAdES and one XAdES
                    // give 1 and 1 and throw.
                    switch (sgn.getType()) {
                        case CAdES:
                            aCount++;
                            break;
                        case XAdES:
                            bCount++;
                    }

                }

                if (aCount > 0 && bCount > 0) {
                    throw new AsicContainerException("ASiC could not have multiple type of signatures");
                }

                if (validSignature) {
                    // Collected errors are raised only once a valid signature exists, joined with
                    // CRLF into a single message.
                    if (this.errors.size() > 0) {
                        throw new AsicContainerException(Joiner.on("\r\n").join(this.errors));
                    }

                } else {
                    throw new AsicContainerException("ASiC does not have signature with valid structure");
                }

            } else {
                throw new AsicContainerException("ASiC does not have signatures or timestamps");
            }

        } else {
            throw new AsicContainerException("ASiC does not have valid mimetype nor valid extension");
        }

    }

    @Override
    public String toString() {
        // Builds a CRLF-separated summary, but the per-signature lines are appended with no
        // separator between them.
        StringBuilder typeInfoBuilder = new StringBuilder();
        typeInfoBuilder.append(MessageFormat.format("Extension: {0} IsValidExtension: {1} Mimetype: {2} IsValidMimetype: {3}", getExtension(), isValidExtension(), getMimetype(), isValidMimetype()));
        typeInfoBuilder.append("\r\n");
        if(signedDocument != null) {
            typeInfoBuilder.append(MessageFormat.format("Signed document: {0} Mimetype: {1} ", signedDocument.getName(), signedDocument.getMimeType()));
            typeInfoBuilder.append("\r\n");
        }

        typeInfoBuilder.append("Sigantures count: " + getSignatures().size());
        typeInfoBuilder.append("\r\n");
        for (AsicSignatureInfo sign : getSignatures()) {
            typeInfoBuilder.append(MessageFormat.format("Type: {0} Path: {1} HasValidExtension: {2} HasValidContent: {3}", sign.getType(), sign.getPath(), sign.isValidExtension(), sign.isValidContent()));
        }

        typeInfoBuilder.append("\r\n");
        return typeInfoBuilder.toString();
    }
}
