package app.signing;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * The signature-policy-store attribute (ETSI, OID 0.4.0.19122.1.3) of a signer: where the
 * signature policy document is to be found.
 */
public class SignerDocumentInfo {

	private final PolicySource policySource;

	private SignerDocumentInfo(PolicySource policySource) {
		this.policySource = policySource;
	}

	/**
	 * Parses SignaturePolicyStore ::= SEQUENCE { spDocSpec, spDocument }, where spDocument is
	 * either the encoded policy (OCTET STRING) or a local URI (IA5String).
	 */
	public static SignerDocumentInfo fromEtsiAttribute(ASN1Encodable value) {
		// A value that cannot be read as a sequence makes getInstance throw
		// IllegalArgumentException.
		ASN1Sequence store = ASN1Sequence.getInstance(value);
		// With fewer than two elements there is no spDocument, so the result has no source rather
		// than failing.
		if (store.size() < 2) {
			return new SignerDocumentInfo(null);
		}
		// Index 1 is spDocument. spDocSpec at index 0 is not read.
		ASN1Primitive document = store.getObjectAt(1).toASN1Primitive();
		if (document instanceof ASN1OctetString) {
			return new SignerDocumentInfo(new PolicySource(null, ((ASN1OctetString) document).getOctets()));
		}
		if (document instanceof ASN1IA5String) {
			return new SignerDocumentInfo(new PolicySource(((ASN1IA5String) document).getString(), null));
		}
		// Any other spDocument type also gives no source.
		return new SignerDocumentInfo(null);
	}

	/**
	 * Null when the attribute names no policy document.
	 */
	public PolicySource getPolicySource() {
		return policySource;
	}

	/**
	 * The policy document: a local URI, or the policy itself carried in the attribute.
	 */
	public static class PolicySource {
		private final String uri;
		private final byte[] attribute;

		/**
		 * As built by fromEtsiAttribute, exactly one of uri and attribute is non-null.
		 */
		PolicySource(String uri, byte[] attribute) {
			this.uri = uri;
			this.attribute = attribute;
		}

		public String getUri() {
			return uri;
		}

		public byte[] getAttribute() {
			return attribute;
		}
	}
}
