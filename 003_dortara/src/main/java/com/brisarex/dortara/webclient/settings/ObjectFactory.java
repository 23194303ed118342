/*
 * JAXB registry that creates each settings type and wraps a DortaRaWebClientSettings root in a
 * JAXBElement. The element is named dortaraWebClientSettings in the settings namespace, so an
 * unmarshaller can map that XML root to the settings classes.
 */
package com.brisarex.dortara.webclient.settings;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _DortaraWebClientSettings_QNAME = new QName("http://www.brisarex.com/downloads/DortaRaWebClient/schemas/DortaRaWebClientSettings", "dortaraWebClientSettings");

    public ObjectFactory() {
    }

    public DortaRaWebClientSettings createDortaRaWebClientSettings() {
        return new DortaRaWebClientSettings();
    }

    public PKCS11Drivers createPKCS11Drivers() {
        return new PKCS11Drivers();
    }

    public DriversForOS createDriversForOS() {
        return new DriversForOS();
    }

    public Driver createDriver() {
        return new Driver();
    }

    @XmlElementDecl(namespace = "http://www.brisarex.com/downloads/DortaRaWebClient/schemas/DortaRaWebClientSettings", name = "dortaraWebClientSettings")
    public JAXBElement<DortaRaWebClientSettings> createDortaraWebClientSettings(DortaRaWebClientSettings value) {
        // The null scope marks the element as global, and the QName matches the namespace and name
        // in the @XmlElementDecl above.
        return new JAXBElement<>(_DortaraWebClientSettings_QNAME, DortaRaWebClientSettings.class, null, value);
    }

}
