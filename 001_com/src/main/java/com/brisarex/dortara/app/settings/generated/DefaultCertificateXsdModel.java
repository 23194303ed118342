/*
 * Holds one default-certificate entry as JAXB-bound data: an integer id, a path and an integer
 * source, written as XML elements in that fixed order. JAXB reads and writes the fields directly,
 * so the getters and setters serve only Java callers.
 */
package com.brisarex.dortara.app.settings.generated;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DefaultCertificateXsdModel", propOrder = {
    "certificateId",
    "path",
    "source"
})
public class DefaultCertificateXsdModel {

    // Both int fields are primitives, so a missing element leaves them at 0, never null.
    protected int certificateId;
    @XmlElement(required = true)
    protected String path;
    protected int source;

    public DefaultCertificateXsdModel() {
    }

    public DefaultCertificateXsdModel(final int certificateId, final String path, final int source) {
        this.certificateId = certificateId;
        this.path = path;
        this.source = source;
    }

    public int getCertificateId() {
        return certificateId;
    }

    public void setCertificateId(final int value) {
        this.certificateId = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(final String value) {
        this.path = value;
    }

    public int getSource() {
        return source;
    }

    public void setSource(final int value) {
        this.source = value;
    }

}
