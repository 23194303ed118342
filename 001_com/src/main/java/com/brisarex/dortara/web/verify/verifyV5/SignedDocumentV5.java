/*
 * Describes one signed document: the file data comes from the Attachment base class, and this
 * class adds an identifier, content validation info, XML schema and transformation descriptions,
 * and a PDF/A conformance level. All added fields start null and are set one by one.
 */
package com.brisarex.dortara.web.verify.verifyV5;

import com.brisarex.dortara.web.common.Attachment;
import com.brisarex.dortara.web.verify.DocumentContentValidationInfoV4;
import com.brisarex.dortara.web.verify.XmlDescriptionItemV4;

import jakarta.xml.bind.annotation.XmlType;

/**
 * XML order follows this list, not field order, so contentValidation is written right after
 * identifier and before schema. Each of the five added properties must be named here.
 */
@XmlType(propOrder = { "identifier", "contentValidation", "schema", "transformation", "pdfConformanceLevel" })
public class SignedDocumentV5 extends Attachment {

    private String identifier;
    private XmlDescriptionItemV4 schema;
    private XmlDescriptionItemV4 transformation;
    private PdfConformanceEnu pdfConformanceLevel;
    private DocumentContentValidationInfoV4 contentValidation;

    // Each constructor hands its arguments straight to the matching Attachment constructor and
    // leaves the added fields null. The no-argument form is the one JAXB needs to create
    // instances.
    public SignedDocumentV5() {
        super();
    }

    public SignedDocumentV5(byte[] data) {
        super(data);
    }

    public SignedDocumentV5(String fileName, byte[] data) {
        super(fileName, data);
    }

    public SignedDocumentV5(String fileName, byte[] data, String contentType) {
        super(fileName, data, contentType);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public XmlDescriptionItemV4 getSchema() {
        return schema;
    }

    public void setSchema(XmlDescriptionItemV4 schema) {
        this.schema = schema;
    }

    public XmlDescriptionItemV4 getTransformation() {
        return transformation;
    }

    public void setTransformation(XmlDescriptionItemV4 transformation) {
        this.transformation = transformation;
    }

    public PdfConformanceEnu getPdfConformanceLevel() {
        return pdfConformanceLevel;
    }

    public void setPdfConformanceLevel(PdfConformanceEnu pdfConformanceLevel) {
        this.pdfConformanceLevel = pdfConformanceLevel;
    }

    public DocumentContentValidationInfoV4 getContentValidation() {
        return contentValidation;
    }

    public void setContentValidation(DocumentContentValidationInfoV4 contentValidation) {
        this.contentValidation = contentValidation;
    }

}
