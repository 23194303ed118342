// Stand-in for the ZEP signature-format JAXB classes (sk.ditec.ep.signature_formats): only the members this project calls.

package sk.ditec.ep.signature_formats.xades_zep_txt.v1;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", namespace = TXTVerificationData.NS)
@XmlRootElement(name = "TXTVerificationData", namespace = TXTVerificationData.NS)
public class TXTVerificationData {
  static final String NS = "http://www.ditec.sk/ep/signature_formats/xades_zep_txt/v1.0";

  // DataTarget is read from the attribute or, if absent, from a child element.
  @XmlAttribute(name = "DataTarget")
  protected String dataTargetAttribute;
  @XmlElement(name = "DataTarget", namespace = NS)
  protected String dataTarget;

  public String getDataTarget() {
    return dataTargetAttribute != null ? dataTargetAttribute : dataTarget;
  }
}
