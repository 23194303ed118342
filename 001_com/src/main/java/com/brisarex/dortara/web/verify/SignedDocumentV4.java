/*
 * Describes one signed document. The Attachment base receives the name, content and MIME type
 * given to the constructors. This class adds an identifier, the schema and transformation items
 * for the document, and its content validation result.
 */
package com.brisarex.dortara.web.verify;

import com.brisarex.dortara.web.common.Attachment;

import jakarta.xml.bind.annotation.XmlType;

/**
 * This list orders only this class's own properties. JAXB writes the Attachment properties first,
 * as the content of the base type.
 */
@XmlType(propOrder = { "identifier", "contentValidation", "schema", "transformation" })
public class SignedDocumentV4 extends Attachment {
    // This field is separate from whatever the superclass stores. No constructor sets it; the
    // three-argument one passes a MIME type to the superclass.
    private String                          identifier;
    // Schema and transformation use the same item type, and each records its URI, its content, and
    // whether it was found, digest-valid and trusted.
    private XmlDescriptionItemV4            schema;
    private XmlDescriptionItemV4            transformation;
    private DocumentContentValidationInfoV4 contentValidation;

    // Each constructor only forwards to the matching Attachment constructor, so the four fields
    // added here start as null.
    public SignedDocumentV4() {
        super();
    }

    public SignedDocumentV4(byte[] content) {
        super(content);
    }

    public SignedDocumentV4(String name, byte[] content) {
        super(name, content);
    }

    public SignedDocumentV4(String name, byte[] content, String mimeType) {
        super(name, content, mimeType);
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

    public DocumentContentValidationInfoV4 getContentValidation() {
        return contentValidation;
    }

    public void setContentValidation(DocumentContentValidationInfoV4 validationInfo) {
        this.contentValidation = validationInfo;
    }

}
