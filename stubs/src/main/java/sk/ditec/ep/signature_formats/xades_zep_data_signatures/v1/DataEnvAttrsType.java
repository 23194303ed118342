// Stand-in for the ZEP signature-format JAXB classes (sk.ditec.ep.signature_formats): only the members this project calls.

package sk.ditec.ep.signature_formats.xades_zep_data_signatures.v1;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataEnvAttrsType", namespace = "http://www.ditec.sk/ep/signature_formats/xades_zep_data_signatures/v1.1")
public class DataEnvAttrsType {
  @XmlAttribute(name = "TargetSignatureId")
  protected String targetSignatureId;
  @XmlAttribute(name = "DataEnvelopeDescr")
  protected String dataEnvelopeDescr;
  @XmlAttribute(name = "DataEnvelopeId")
  protected String dataEnvelopeId;
  @XmlAttribute(name = "DataEnvelopeURI")
  protected String dataEnvelopeURI;

  public void setTargetSignatureId(String value) {
    this.targetSignatureId = value;
  }

  public void setDataEnvelopeDescr(String value) {
    this.dataEnvelopeDescr = value;
  }

  public void setDataEnvelopeId(String value) {
    this.dataEnvelopeId = value;
  }

  public void setDataEnvelopeURI(String value) {
    this.dataEnvelopeURI = value;
  }
}
