// Stand-in for the ZEP signature-format JAXB classes (sk.ditec.ep.signature_formats): only the members this project calls.

package sk.ditec.ep.signature_formats.xades_zep_xml.v2;

import eu.europa.esig.xmldsig.jaxb.ReferenceType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", namespace = XMLVerificationDataReferences.NS)
@XmlRootElement(name = "XMLVerificationDataReferences", namespace = XMLVerificationDataReferences.NS)
public class XMLVerificationDataReferences {
  static final String NS = "http://www.ditec.sk/ep/signature_formats/xades_zep_xml/v2.0";

  @XmlElement(name = "VisualTransformReference", namespace = NS)
  protected DataReference visualTransformReference;
  @XmlElement(name = "SchemaReference", namespace = NS)
  protected DataReference schemaReference;
  // DataTarget is read from the attribute or, if absent, from a child element.
  @XmlAttribute(name = "DataTarget")
  protected String dataTargetAttribute;
  @XmlElement(name = "DataTarget", namespace = NS)
  protected String dataTarget;

  public DataReference getVisualTransformReference() {
    return visualTransformReference;
  }

  public DataReference getSchemaReference() {
    return schemaReference;
  }

  public String getDataTarget() {
    return dataTargetAttribute != null ? dataTargetAttribute : dataTarget;
  }

  /** Holder of one ds:Reference (VisualTransformReference, SchemaReference). */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", namespace = NS)
  public static class DataReference {
    @XmlElement(name = "Reference", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected ReferenceType reference;

    public ReferenceType getReference() {
      return reference;
    }
  }
}
