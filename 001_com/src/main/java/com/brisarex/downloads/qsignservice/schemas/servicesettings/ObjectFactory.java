/*
 * Tells JAXB how to build the settings root element and two locally scoped elements, each wrapping
 * a value in a JAXBElement under a qualified name in the service-settings namespace.
 * SignatureValidationSettings calls this factory whenever its QTSP settings are read.
 */
package com.brisarex.downloads.qsignservice.schemas.servicesettings;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * Factory of the service settings types and their wrapped elements.
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * Must match the namespace in package-info, or the element names declared here would not line up
   * with the package's types.
   */
  private static final String NS = "http://www.vendor.example/downloads/DortaRaService/schemas/ServiceSettings";
  private static final QName _ServiceSettings_QNAME = new QName(NS, "serviceSettings");
  private static final QName _FeatureOcspAllowed_QNAME = new QName(NS, "featureOcspAllowed");
  private static final QName _QTSPValidationSettings_QNAME = new QName(NS, "QTSPValidationSettings");

  public ObjectFactory() {
  }

  public DortaRaServiceSettings createDortaRaServiceSettings() {
    return new DortaRaServiceSettings();
  }

  @XmlElementDecl(namespace = NS, name = "serviceSettings")
  public JAXBElement<DortaRaServiceSettings> createServiceSettings(DortaRaServiceSettings value) {
    // A null scope makes this a global root element, while the two factories below pass their
    // enclosing type as scope, so their names apply only inside that type.
    return new JAXBElement<>(_ServiceSettings_QNAME, DortaRaServiceSettings.class, null, value);
  }

  public JAXBElement<Boolean> createCertificatePathRunEntitySettingsFeatureOcspAllowed(Boolean value) {
    return new JAXBElement<>(_FeatureOcspAllowed_QNAME, Boolean.class, CertificatePathRunEntitySettings.class, value);
  }

  public JAXBElement<QTSPValidationSettings> createSignatureValidationSettingsQTSPValidationSettings(QTSPValidationSettings value) {
    return new JAXBElement<>(_QTSPValidationSettings_QNAME, QTSPValidationSettings.class, SignatureValidationSettings.class, value);
  }
}
