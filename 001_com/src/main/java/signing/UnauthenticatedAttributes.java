package signing;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.AttributeTable;

/**
 * Read-only view over a signer's unsigned attribute set; a null set means no attributes.
 */
public class UnauthenticatedAttributes {

	private final ASN1Set attributes;

	public UnauthenticatedAttributes(ASN1Set attributes) {
		this.attributes = attributes;
	}

	public boolean hasAttributes() {
		return attributes != null && attributes.size() > 0;
	}

	public boolean hasAttribute(ASN1ObjectIdentifier type) {
		return hasAttributes() && new AttributeTable(attributes).get(type) != null;
	}

	public boolean hasAttributeWithId(String oid) {
		return hasAttribute(new ASN1ObjectIdentifier(oid));
	}
}
