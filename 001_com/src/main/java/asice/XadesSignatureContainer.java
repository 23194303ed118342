/*
 * Plugs the XAdES rules into the shared SignatureContainer parsing. parseContainer hands a fresh
 * instance to parse, which calls isSignatureFile and isWellFormed for each META-INF entry.
 */
package asice;

import com.brisarex.crypto.signcontainers.asic.AsicSignatureInfo;
import com.brisarex.dortara.xml.XmlUtil;

import org.w3c.dom.Document;

/**
 * ASiC-E container with XAdES signatures (META-INF/*signatures*.xml).
 */
public class XadesSignatureContainer extends SignatureContainer {

  public static XadesSignatureContainer parseContainer(String fileName, byte[] data) {
    return parse(new XadesSignatureContainer(), fileName, data);
  }

  @Override
  protected AsicSignatureInfo.AsicSignatureTypeEnum getContainerType() {
    return AsicSignatureInfo.AsicSignatureTypeEnum.XAdES;
  }

  @Override
  protected boolean isSignatureFile(String name) {
    // The test runs on the lower-cased bare name, so signatures0.xml matches while signature.xml
    // does not, since it lacks signatures.
    return name.contains("signatures") && name.endsWith(".xml");
  }

  @Override
  protected boolean isWellFormed(byte[] data) {
    // A null from tryLoadDocument counts as not well-formed. A loaded document also needs at least
    // one Signature element in the XML-DSig namespace.
    Document doc = XmlUtil.tryLoadDocument(data);
    return doc != null
        && doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").getLength() > 0;
  }
}
