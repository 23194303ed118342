package signing;

import app.archive.ArchiveTimestamp;
import app.archive.ArchiveTimestampV3;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cms.CMSException;

/**
 * Read-only view over a signer's unsigned attribute set; a null set means no attributes.
 */
public class UnauthenticatedAttributes {

	private static final ASN1ObjectIdentifier SIGNATURE_TIME_STAMP = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.14");
	private static final ASN1ObjectIdentifier ARCHIVE_TIME_STAMP = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.27");
	/**
	 * v1 and v2 archive stamps are read by one class below; v3 has its own.
	 */
	private static final ASN1ObjectIdentifier ARCHIVE_TIME_STAMP_V2 = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.48");
	private static final ASN1ObjectIdentifier ARCHIVE_TIME_STAMP_V3 = new ASN1ObjectIdentifier("0.4.0.1733.2.4");

	private final ASN1Set attributes;

	public UnauthenticatedAttributes(ASN1Set attributes) {
		this.attributes = attributes;
	}

	public boolean hasAttributes() {
		// An empty set counts as no attributes, the same as null.
		return attributes != null && attributes.size() > 0;
	}

	public boolean hasAttribute(ASN1ObjectIdentifier type) {
		// Tests presence only; several attributes of one type still give true.
		return hasAttributes() && new AttributeTable(attributes).get(type) != null;
	}

	public boolean hasAttributeWithId(String oid) {
		// A malformed OID string makes the constructor throw IllegalArgumentException.
		return hasAttribute(new ASN1ObjectIdentifier(oid));
	}

	/**
	 * All unsigned attributes in encoded order; empty when there are none.
	 */
	public List<Attribute> getAttributes() {
		List<Attribute> result = new ArrayList<>();
		if (attributes != null) {
			for (ASN1Encodable attribute : attributes) {
				// Attribute.getInstance throws when an element is not an Attribute.
				result.add(Attribute.getInstance(attribute));
			}
		}
		return result;
	}

	/**
	 * The time-stamp tokens of the signature-time-stamp attributes, as CMS SignedData.
	 */
	public List<SignedData> getSignatureTimestamps() {
		List<SignedData> result = new ArrayList<>();
		for (Attribute attribute : getAttributes()) {
			if (SIGNATURE_TIME_STAMP.equals(attribute.getAttrType())) {
				// Every value of every matching attribute is added in order. A value that is not a
				// ContentInfo holding SignedData throws.
				for (ASN1Encodable token : attribute.getAttrValues()) {
					result.add(SignedData.getInstance(ContentInfo.getInstance(token).getContent()));
				}
			}
		}
		return result;
	}

	/**
	 * The archive-time-stamp attributes in encoded order: v3 ones as ArchiveTimestampV3, v1/v2 ones as
	 * ArchiveTimestamp.
	 */
	public List<ArchiveTimestamp> getArchiveTimestamps() throws CMSException {
		List<ArchiveTimestamp> result = new ArrayList<>();
		for (Attribute attribute : getAttributes()) {
			// Other attribute types are skipped; the result keeps the encoded order across v1, v2
			// and v3.
			if (ARCHIVE_TIME_STAMP_V3.equals(attribute.getAttrType())) {
				result.add(new ArchiveTimestampV3(attribute));
			} else if (ARCHIVE_TIME_STAMP.equals(attribute.getAttrType()) || ARCHIVE_TIME_STAMP_V2.equals(attribute.getAttrType())) {
				result.add(new ArchiveTimestamp(attribute));
			}
		}
		return result;
	}
}
