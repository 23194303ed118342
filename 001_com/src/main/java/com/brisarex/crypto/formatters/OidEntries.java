/*
 * JAXB-bound model of the OID register XML: a root OidEntries element holding OidEntry elements,
 * each mapping an Oid string to a display Name and an ExtValue string. Fields are bound directly,
 * so the element names in the annotations define the file format.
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

    // Creates the list on first call, so it never returns null; the live list is returned, so
    // adding to it changes this object.
    public List<OidEntry> getOidEntry() {
        if (oidEntry == null) {
            oidEntry = new ArrayList<OidEntry>();
        }
        return this.oidEntry;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"oid", "name", "extValue"})
    public static class OidEntry {

        // Each of the three child elements is marked required in the binding.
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
