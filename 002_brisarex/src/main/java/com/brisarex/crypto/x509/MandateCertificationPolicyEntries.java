/*
 * JAXB binding for a MandateCertificationPolicyEntries root that lists MandateCertificationPolicy
 * elements, each an Oid string and an IncludeChildren flag. Fields are bound directly and written
 * in propOrder order.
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

    // Lazily creates the list and hands back the live field, so adding to the returned list is how
    // policies are added before marshalling.
    public List<MandateCertificationPolicy> getMandateCertificationPolicy() {
        if (mandateCertificationPolicy == null) {
            mandateCertificationPolicy = new ArrayList<>();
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
        // This is a primitive boolean, so when IncludeChildren is absent from the XML the value
        // stays false.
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
