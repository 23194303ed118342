/*
 * Data holder for an e-form template, bound by JAXB to XML type EFormTemplate. It carries the
 * identifier, change date, gestor, publisher, status, version and the template's raw bytes. Beyond
 * its accessors, its only behavior is a toString for diagnostics.
 */
package com.brisarex.dortara.web.importPackage;

import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlType(name = "EFormTemplate")
public class EFormTemplate {

    /**
     * A java.util.Date, which toString prints in Date's default format.
     */
    private Date changed;
    /**
     * The template content, stored and returned by reference without copying.
     */
    private byte[] data;
    private String gestor;
    private String identifier;
    private String publisher;
    private EFormTemplateStatus status;
    private EFormTemplateVersion version;

    public Date getChanged() {
        return changed;
    }

    public void setChanged(Date changed) {
        this.changed = changed;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getGestor() {
        return gestor;
    }

    public void setGestor(String gestor) {
        this.gestor = gestor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public EFormTemplateStatus getStatus() {
        return status;
    }

    public void setStatus(EFormTemplateStatus status) {
        this.status = status;
    }

    public EFormTemplateVersion getVersion() {
        return version;
    }

    public void setVersion(EFormTemplateVersion version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Leaves out data, so the byte content never appears in the text. Version prints through
        // EFormTemplateVersion.toString, e.g. version=EFormTemplateVersion{major=2, minor=1}, and
        // null fields print as null.
        return "EFormTemplate{" +
                "identifier=" + identifier +
                ",changed=" + changed +
                ", gestor=" + gestor +
                ", publisher=" + publisher +
                ", status=" + status +
                ", version=" + version +
                '}';
    }
}
