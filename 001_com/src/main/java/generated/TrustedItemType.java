package generated;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Kind of a trusted item recorded in TrustedRecordsSettings.xml.
 */
@XmlType(name = "TrustedItemType")
@XmlEnum
public enum TrustedItemType {

  TRUSTED_SCHEMA,
  TRUSTED_TRANSFORMATION;

  public String value() {
    return name();
  }

  /**
   * valueOf accepts only the exact constant names; other text throws IllegalArgumentException and
   * null throws NullPointerException.
   */
  public static TrustedItemType fromValue(String v) {
    return valueOf(v);
  }
}
