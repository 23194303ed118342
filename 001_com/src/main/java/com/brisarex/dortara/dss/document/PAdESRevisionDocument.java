/*
 * Presents one signed revision of a PAdES PDF as a document of its own. The constructor cuts out
 * the PDF content covered by the signature's revision byte range, names it after the signature id
 * and marks it as PDF. Every DSSDocument operation is then forwarded to that cut-out document.
 */
package com.brisarex.dortara.dss.document;

import eu.europa.esig.dss.enumerations.DigestAlgorithm;
import eu.europa.esig.dss.enumerations.MimeType;
import eu.europa.esig.dss.enumerations.MimeTypeEnum;
import eu.europa.esig.dss.model.CommonDocument;
import eu.europa.esig.dss.model.DSSDocument;
import eu.europa.esig.dss.model.Digest;
import eu.europa.esig.dss.pades.PAdESUtils;
import eu.europa.esig.dss.pades.validation.PAdESSignature;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PAdESRevisionDocument extends CommonDocument {

    private final DSSDocument pdfDocument;
    private final String signatureId;

    public PAdESRevisionDocument(DSSDocument document, PAdESSignature padesSignature) {
        // The byte range of the signature's revision selects which part of the signed PDF is
        // returned, so the result holds that revision's content and not the whole file.
        pdfDocument = PAdESUtils.getRevisionContent(document, padesSignature.getPdfRevision().getByteRange());
        // For example, a signature id "S-1" gives the name "S-1.pdf".
        pdfDocument.setName(padesSignature.getId() + ".pdf");
        pdfDocument.setMimeType(MimeTypeEnum.PDF);

        // Kept apart from the name, so setName can rename the document without losing which
        // signature it belongs to.
        this.signatureId = padesSignature.getId();
    }

    @Override
    public MimeType getMimeType() {
        return pdfDocument.getMimeType();
    }

    @Override
    public void setMimeType(MimeType mimeType) {
        pdfDocument.setMimeType(mimeType);
    }

    /**
     * Name and MIME type are held only by the wrapped document, so changes made through setName
     * and setMimeType show up in these getters.
     */
    @Override
    public String getName() {
        return pdfDocument.getName();
    }

    @Override
    public void setName(String name) {
        pdfDocument.setName(name);
    }

    @Override
    public Digest getDigest(DigestAlgorithm digestAlgorithm) {
        return pdfDocument.getDigest(digestAlgorithm);
    }

    @Override
    public void save(String filePath) throws IOException {
        pdfDocument.save(filePath);
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        pdfDocument.writeTo(outputStream);
    }

    @Override
    public InputStream openStream() {
        return pdfDocument.openStream();
    }

    public String getSignatureId() {
        return signatureId;
    }
}
