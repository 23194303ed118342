// Stand-in for the ZEP signature-format JAXB classes (sk.ditec.ep.signature_formats): only the members this project calls.

package sk.ditec.ep.signature_formats.xades_zep_txt.v1;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

  public TXTVerificationData createTXTVerificationData() {
    return new TXTVerificationData();
  }
}
