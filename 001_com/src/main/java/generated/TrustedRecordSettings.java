package generated;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Hashes of trusted items (XML schemas, transformations), read from TrustedRecordsSettings.xml.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "trustedItem" })
@XmlRootElement(name = "TrustedRecordSettings")
public class TrustedRecordSettings {

  // JAXB fills this field directly (field access), so it stays null when the XML has no
  // trustedItem elements.
  protected List<TrustedItem> trustedItem;

  // Creates the list on first call, so callers never get null. The returned list is the live one,
  // and items added to it are marshalled.
  public List<TrustedItem> getTrustedItem() {
    if (trustedItem == null) {
      trustedItem = new ArrayList<>();
    }
    return trustedItem;
  }

  // propOrder fixes the child element order in the XML; a new field must be added to it as well.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = { "key", "itemType", "canonicalizationMethod", "hashAlgorithm", "hashValue" })
  public static class TrustedItem {

    protected String key;
    protected TrustedItemType itemType;
    protected String canonicalizationMethod;
    protected String hashAlgorithm;
    protected byte[] hashValue;

    public String getKey() {
      return key;
    }

    public void setKey(String value) {
      this.key = value;
    }

    public TrustedItemType getItemType() {
      return itemType;
    }

    public void setItemType(TrustedItemType value) {
      this.itemType = value;
    }

    public String getCanonicalizationMethod() {
      return canonicalizationMethod;
    }

    public void setCanonicalizationMethod(String value) {
      this.canonicalizationMethod = value;
    }

    public String getHashAlgorithm() {
      return hashAlgorithm;
    }

    public void setHashAlgorithm(String value) {
      this.hashAlgorithm = value;
    }

    // Returns the stored array, not a copy. JAXB maps a byte[] field to base64Binary text in the
    // XML.
    public byte[] getHashValue() {
      return hashValue;
    }

    public void setHashValue(byte[] value) {
      this.hashValue = value;
    }
  }
}
