/*
 * Binds an XML document whose OidEntries root holds repeated OidEntry elements to Java objects
 * through JAXB. Each OidEntry carries Oid, Name and ExtValue text. With field access, JAXB reads
 * and writes the fields directly rather than calling the accessors.
 */
package com.brisarex.crypto.formatters;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"oidEntry"})
@XmlRootElement(name = "OidEntries")
public class OidEntries {

    @XmlElement(name = "OidEntry")
    protected List<OidEntry> oidEntry;

    // Creates the list on the first call and returns the field itself, so callers add or remove
    // entries on the returned list. There is no setter, and a document with no OidEntry elements
    // still gives an empty list here rather than null.
    public List<OidEntry> getOidEntry() {
        if (oidEntry == null) {
            oidEntry = new ArrayList<>();
        }
        return oidEntry;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"oid", "name", "extValue"})
    public static class OidEntry {

        @XmlElement(name = "Oid", required = true)
        protected String oid;
        @XmlElement(name = "Name", required = true)
        protected String name;
        @XmlElement(name = "ExtValue", required = true)
        protected String extValue;

        public String getOid() {
            return oid;
        }

        public void setOid(String value) {
            this.oid = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String value) {
            this.name = value;
        }

        public String getExtValue() {
            return extValue;
        }

        public void setExtValue(String value) {
            this.extValue = value;
        }

    }

}
