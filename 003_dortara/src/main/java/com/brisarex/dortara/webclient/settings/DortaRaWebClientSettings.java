package com.brisarex.dortara.webclient.settings;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Definition of the DortaRaWebClient Settings
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DortaRaWebClientSettings", propOrder = {

})
public class DortaRaWebClientSettings {

    // Primitive booleans stay false when their element is absent from the XML.
    protected boolean useQualifiedCertificates;
    protected boolean useQscd;
    // Marked required for the schema. JAXB does not enforce this when unmarshalling without a
    // schema attached.
    @XmlElement(required = true)
    protected PKCS11Drivers pkcs11Drivers;

    /**
     * Gets the value of the useQualifiedCertificates property.
     */
    public boolean isUseQualifiedCertificates() {
        return useQualifiedCertificates;
    }

    /**
     * Sets the value of the useQualifiedCertificates property.
     */
    public void setUseQualifiedCertificates(boolean value) {
        this.useQualifiedCertificates = value;
    }

    /**
     * Gets the value of the useQscd property.
     */
    public boolean isUseQscd() {
        return useQscd;
    }

    /**
     * Sets the value of the useQscd property.
     */
    public void setUseQscd(boolean value) {
        this.useQscd = value;
    }

    /**
     * Gets the value of the pkcs11Drivers property.
     *
     * @return possible object is
     * {@link PKCS11Drivers }
     */
    public PKCS11Drivers getPkcs11Drivers() {
        return pkcs11Drivers;
    }

    /**
     * Sets the value of the pkcs11Drivers property.
     *
     * @param value allowed object is
     *              {@link PKCS11Drivers }
     */
    public void setPkcs11Drivers(PKCS11Drivers value) {
        this.pkcs11Drivers = value;
    }

}
