package app.extension;

import eu.europa.esig.xmldsig.jaxb.CanonicalizationMethodType;

import jakarta.xml.bind.JAXBElement;

import org.etsi.uri._01903.v1_3.EncapsulatedPKIDataType;
import org.etsi.uri._01903.v1_3.ObjectFactory;
import org.etsi.uri._01903.v1_3.XAdESTimeStampType;

/**
 * Builds the XAdES unsigned signature property that carries a time-stamp token.
 */
public final class XadesExtensionBuilder {

  /**
   * The generated ObjectFactory holds no state, so one shared instance serves all calls.
   */
  private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();

  private XadesExtensionBuilder() {
  }

  /**
   * A SignatureTimeStamp element holding the DER-encoded token, with the canonicalization
   * method that was used to compute the time-stamped data.
   */
  public static JAXBElement<XAdESTimeStampType> build(byte[] derToken, String canonicalizationMethod) {
    XAdESTimeStampType timeStamp = OBJECT_FACTORY.createXAdESTimeStampType();
    // A null method leaves the CanonicalizationMethod element out.
    if (canonicalizationMethod != null) {
      CanonicalizationMethodType method = new CanonicalizationMethodType();
      method.setAlgorithm(canonicalizationMethod);
      timeStamp.setCanonicalizationMethod(method);
    }
    EncapsulatedPKIDataType encapsulated = OBJECT_FACTORY.createEncapsulatedPKIDataType();
    encapsulated.setValue(derToken);
    // The token goes in as an EncapsulatedTimeStamp; no XML time stamp is added.
    timeStamp.getEncapsulatedTimeStampOrXMLTimeStamp().add(encapsulated);
    return OBJECT_FACTORY.createSignatureTimeStamp(timeStamp);
  }
}
