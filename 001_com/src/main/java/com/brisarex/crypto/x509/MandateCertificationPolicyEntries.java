/*
 * JAXB binding for a MandateCertificationPolicyEntries root element that holds a list of
 * MandateCertificationPolicy entries, each an Oid plus an IncludeChildren flag. Fields are bound
 * directly, and propOrder fixes the child element order.
 */
package com.brisarex.crypto.x509;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "mandateCertificationPolicy"
})
@XmlRootElement(name = "MandateCertificationPolicyEntries")
public class MandateCertificationPolicyEntries {

    @XmlElement(name = "MandateCertificationPolicy")
    protected List<MandateCertificationPolicy> mandateCertificationPolicy;

    // Creates the list on first access and returns the live list, so callers add entries to it
    // directly and never receive null.
    public List<MandateCertificationPolicy> getMandateCertificationPolicy() {
        if (mandateCertificationPolicy == null) {
            mandateCertificationPolicy = new ArrayList<MandateCertificationPolicy>();
        }
        return this.mandateCertificationPolicy;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "oid",
            "includeChildren"
    })
    public static class MandateCertificationPolicy {

        @XmlElement(name = "Oid", required = true)
        protected String oid;
        // As a primitive field, includeChildren reads false when the element is absent.
        @XmlElement(name = "IncludeChildren")
        protected boolean includeChildren;

        public String getOid() {
            return oid;
        }

        public void setOid(String value) {
            this.oid = value;
        }

        public boolean isIncludeChildren() {
            return includeChildren;
        }

        public void setIncludeChildren(boolean value) {
            this.includeChildren = value;
        }

    }

}
