// Stand-in for the ZEP signature-format JAXB classes (sk.ditec.ep.signature_formats): only the members this project calls.

package sk.ditec.ep.signature_formats.xades_zep_data_signatures.v1;

import javax.xml.namespace.QName;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {
  private static final QName DATA_ENVELOPE_ATTRIBUTES_QNAME = new QName(
      "http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v1.1", "DataEnvelopeAttributes");

  public DataEnvAttrsType createDataEnvAttrsType() {
    return new DataEnvAttrsType();
  }

  @XmlElementDecl(namespace = "http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v1.1", name = "DataEnvelopeAttributes")
  public JAXBElement<DataEnvAttrsType> createDataEnvelopeAttributes(DataEnvAttrsType value) {
    return new JAXBElement<>(DATA_ENVELOPE_ATTRIBUTES_QNAME, DataEnvAttrsType.class, null, value);
  }
}
