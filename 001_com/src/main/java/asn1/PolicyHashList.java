package asn1;

import com.brisarex.dortara.crypto.asn1.ASN1Element;
import com.brisarex.dortara.exceptions.InvalidASN1Exception;

import java.util.ArrayList;
import java.util.List;

/**
 * The top-level elements of an encoded signature policy, each kept with its tag and length
 * exactly as encoded, since the policy hash (signPolicyHash) is computed over the encoded
 * signPolicyHashAlg and signPolicyInfo elements.
 */
public class PolicyHashList {

  private final ASN1Element element;

  private PolicyHashList(ASN1Element element) {
    this.element = element;
  }

  public static PolicyHashList parse(byte[] data) throws InvalidASN1Exception {
    return new PolicyHashList(ASN1Element.parseElement(data));
  }

  /**
   * The contained elements, in encoding order; empty for a primitive element.
   */
  public List<PolicyHashList> getEntries() {
    // Each call builds a new list of wrappers around the same parsed child elements.
    List<PolicyHashList> entries = new ArrayList<>();
    if (element.getElements() != null) {
      for (ASN1Element child : element.getElements()) {
        entries.add(new PolicyHashList(child));
      }
    }
    return entries;
  }

  /**
   * The element's encoding (tag, length and content) that goes into the policy digest.
   */
  public byte[] getDigest() {
    // Includes tag and length, not only the content, because the policy hash covers complete
    // encoded elements.
    return element.getElementWithHead();
  }
}
