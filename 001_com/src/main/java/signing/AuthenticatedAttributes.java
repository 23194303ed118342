/*
 * Gives read-only access to the signed attributes of one CMS signer, held as an optional ASN.1
 * set. Every typed getter goes through getAttribute, which builds a fresh AttributeTable from the
 * set on each call and looks the attribute up by OID. Most getters return null when the set is
 * absent, when the attribute is missing or when it has no values, and decode only the first value.
 * getAttributes throws instead, and getAttributeList returns an empty list.
 */
package signing;

import app.signing.SignerDocumentInfo;

import cades.CadesSignatureParser;

import app.container.CommitmentTypes;

import com.brisarex.model.verify.SignerDetailsResult;
import com.brisarex.dortara.web.common.CommitmentEnum;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.esf.CommitmentTypeIndication;
import org.bouncycastle.asn1.esf.CommitmentTypeQualifier;
import org.bouncycastle.asn1.esf.SignaturePolicyId;
import org.bouncycastle.asn1.esf.SignerLocation;
import org.bouncycastle.asn1.ess.OtherSigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

import signature.attribute.OidAttribute;

public class AuthenticatedAttributes {

	private static Logger logger = LogManager.getLogger(AuthenticatedAttributes.class);

	/**
	 * Absent when the signer has no signed attributes; set once in the constructor and never
	 * changed.
	 */
	private final Optional<ASN1Set> attributes;

	public AuthenticatedAttributes(ASN1Set attributes) {
		// A null set yields an absent Optional, so hasAttributes reports false for it.
		this.attributes = Optional.fromNullable(attributes);
	}

	public boolean hasAttributes() {
		return attributes.isPresent();
	}

	/**
	 * Unlike the other getters this throws when the set is absent, so callers should check
	 * hasAttributes first.
	 */
	public ASN1Set getAttributes() {
		if (!hasAttributes()) {
			throw new RuntimeException("There are no AuthenticatedAttributes in signature");
		}

		return attributes.get();
	}

	public List<OidAttribute> getAttributeList() {
		if (!hasAttributes()) {
			// Empty and unmodifiable, so callers cannot add to the result when there are no
			// attributes.
			return Collections.unmodifiableList(new ArrayList<OidAttribute>());
		}

		AttributeTable attributeTable = new AttributeTable(attributes.get());
		return CadesSignatureParser.toAttributeList(attributeTable.toASN1EncodableVector());
	}

	public Date getSigningTime() throws Exception {
		if (!this.hasAttributes()) {
			return null;
		}

		// The attribute may be missing here; how a null attribute is handled is left to
		// parseSigningTime.
		return CadesSignatureParser.parseSigningTime(this.getAttribute(PKCSObjectIdentifiers.pkcs_9_at_signingTime.getId()));
	}

	public SignerDetailsResult getSignerLocation() {
		if (!hasAttributes()) {
			return null;
		}

		final Attribute id_aa_ets_signerLocation = this.getAttribute(PKCSObjectIdentifiers.id_aa_ets_signerLocation.getId());

		if (id_aa_ets_signerLocation == null || id_aa_ets_signerLocation.getAttrValues() == null) {
			return null;
		}

		// The first value is cast to a sequence, so a value of another ASN.1 type throws
		// ClassCastException; an empty sequence returns null below.
		ASN1Sequence attrValues = (ASN1Sequence) id_aa_ets_signerLocation.getAttrValues().getObjectAt(0);
		if (attrValues == null || attrValues.size() <= 0) {
			return null;
		}

		SignerLocation signerLocation = SignerLocation.getInstance(attrValues);
		final SignerDetailsResult signerDetailsResult = new SignerDetailsResult();
		if (signerLocation.getLocalityName() != null) {
			signerDetailsResult.setLocality(signerLocation.getLocalityName().getString());
		}
		if (signerLocation.getCountryName() != null) {
			signerDetailsResult.setCountry(signerLocation.getCountryName().getString());
		}
		if (signerLocation.getPostalAddress() != null) {
			// Each non-null address line is appended with ", " and the last two characters are cut
			// off: lines "Main St" and "Town" give "Main St, Town".
			String postalAddress = "";
			for (int i = 0; i < signerLocation.getPostalAddress().size(); i++) {
				ASN1Encodable aln = signerLocation.getPostalAddress().getObjectAt(i);
				if (aln != null) {
					postalAddress += aln.toString() + ", ";
				}
			}
			signerDetailsResult.setAddress(postalAddress.substring(0, postalAddress.length() - 2));
		}
		return signerDetailsResult;

	}

	/**
	 * Returns null when the set is absent but an empty list when only the commitment attribute is
	 * missing.
	 */
	public List<CommitmentEnum> getCommitmentTypes() {
		if (!hasAttributes()) {
			return null;
		}

		List<CommitmentEnum> commitmentTypes = new ArrayList<>();
		Attribute commitment = this.getAttribute(PKCSObjectIdentifiers.id_aa_ets_commitmentType.getId());

		if (commitment != null) {
			// Only the first attribute value is read. Its commitment type id becomes the first
			// entry, and each qualifier's identifier is mapped through CommitmentTypes.fromOid and
			// appended, so one indication with two qualifiers yields three entries.
			CommitmentTypeIndication cti = CommitmentTypeIndication.getInstance(((ASN1Sequence) commitment.getAttrValues().getObjectAt(0)));
			commitmentTypes.add(CommitmentTypes.fromOid(cti.getCommitmentTypeId().getId()));
			if (cti.getCommitmentTypeQualifier() != null) {
				for (int i = 0; i < cti.getCommitmentTypeQualifier().size(); i++) {
					ASN1Encodable encodable = cti.getCommitmentTypeQualifier().getObjectAt(i);
					CommitmentTypeQualifier commitmentTypeQualifier = CommitmentTypeQualifier.getInstance(encodable);
					commitmentTypes.add(CommitmentTypes.fromOid(commitmentTypeQualifier.getCommitmentTypeIdentifier().getId()));
				}

			}
		}

		return commitmentTypes;
	}

	/**
	 * Values are decoded with the library's getInstance, which throws on a value that does not
	 * match the expected structure.
	 */
	public SigningCertificate getSigningCertificate() throws IOException {
		if (!hasAttributes()) {
			return null;
		}

		final Attribute signingCertificate = this.getAttribute(PKCSObjectIdentifiers.id_aa_signingCertificate.getId());
		if (signingCertificate == null) {
			return null;
		}
		if (signingCertificate.getAttrValues() == null || signingCertificate.getAttrValues().size() == 0) {
			return null;
		}

		return SigningCertificate.getInstance(signingCertificate.getAttrValues().getObjectAt(0));

	}

	public SigningCertificateV2 getSigningCertificateV2() throws IOException {
		if (!this.hasAttributes()) {
			return null;
		}

		final Attribute id_aa_signingCertificateV2 = this.getAttribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2.getId());
		if (id_aa_signingCertificateV2 == null) {
			return null;
		}
		if (id_aa_signingCertificateV2.getAttrValues() == null || id_aa_signingCertificateV2.getAttrValues().size() == 0) {
			return null;
		}

		return SigningCertificateV2.getInstance(id_aa_signingCertificateV2.getAttrValues().getObjectAt(0));
	}

	public OtherSigningCertificate getOtherSigningCertificate() throws IOException {
		if (!this.hasAttributes()) {
			return null;
		}

		// Looked up by a literal OID string rather than a library constant.
		final Attribute id_aa_otherSigningCertificate = this.getAttribute(new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.19").getId());
		if (id_aa_otherSigningCertificate == null) {
			return null;
		}
		if (id_aa_otherSigningCertificate.getAttrValues() == null || id_aa_otherSigningCertificate.getAttrValues().size() == 0) {
			return null;
		}

		return OtherSigningCertificate.getInstance(id_aa_otherSigningCertificate.getAttrValues().getObjectAt(0));
	}

	public SignaturePolicyId getSignaturePolicyId() {
		if (!this.hasAttributes()) {
			return null;
		}

		final Attribute id_aa_ets_sigPolicyId = this.getAttribute(PKCSObjectIdentifiers.id_aa_ets_sigPolicyId.getId());
		if (id_aa_ets_sigPolicyId == null) {
			return null;
		}
		if (id_aa_ets_sigPolicyId.getAttrValues() == null || id_aa_ets_sigPolicyId.getAttrValues().size() == 0) {
			return null;
		}

		// An ASN.1 NULL in place of a policy identifier names no explicit policy, so null is
		// returned instead of decoding it.
		if (id_aa_ets_sigPolicyId.getAttrValues().getObjectAt(0) instanceof ASN1Null) {
			return null;
		}

		return SignaturePolicyId.getInstance(id_aa_ets_sigPolicyId.getAttrValues().getObjectAt(0));
	}

	public SignerDocumentInfo getEtsiAttribute() {
		if (!this.hasAttributes()) {
			return null;
		}

		final Attribute etsiAttribute = this.getAttribute("0.4.0.19122.1.3");

		if (etsiAttribute == null) {
			return null;
		}

		if (etsiAttribute.getAttrValues() == null || etsiAttribute.getAttrValues().size() == 0) {
			return null;
		}

		return SignerDocumentInfo.fromEtsiAttribute(etsiAttribute.getAttrValues().getObjectAt(0));
	}

	public ASN1OctetString getMessageDigest() {
		if (!this.hasAttributes()) {
			return null;
		}

		final Attribute messageDigest = this.getAttribute(PKCSObjectIdentifiers.pkcs_9_at_messageDigest.getId());

		if (messageDigest == null) {
			return null;
		}

		if (messageDigest.getAttrValues() == null || messageDigest.getAttrValues().size() == 0) {
			return null;
		}

		return ASN1OctetString.getInstance(messageDigest.getAttrValues().getObjectAt(0));
	}

	public ASN1ObjectIdentifier getContentType() {
		if (!this.hasAttributes()) {
			return null;
		}

		final Attribute contentType = this.getAttribute(CMSAttributes.contentType);

		if (contentType == null) {
			return null;
		}

		if (contentType.getAttrValues() == null || contentType.getAttrValues().size() == 0) {
			return null;
		}

		// ASN1ObjectIdentifier.getInstance throws if the first value is not an object identifier.
		return ASN1ObjectIdentifier.getInstance(contentType.getAttrValues().getObjectAt(0));

	}

	/**
	 * Building an ASN1ObjectIdentifier from a malformed OID string throws
	 * IllegalArgumentException, so this does not simply return false for bad input.
	 */
	public boolean hasAttribute(final String oid) {
		return this.getAttribute(oid) != null;
	}

	public boolean hasAttribute(final ASN1ObjectIdentifier oid) {
		return this.getAttribute(oid) != null;
	}

	private Attribute getAttribute(final String oid) {
		return this.getAttribute(new ASN1ObjectIdentifier(oid));
	}

	/**
	 * Rebuilding the table on each lookup costs a pass over the set but keeps no cached state;
	 * when an OID occurs more than once, AttributeTable.get returns the first occurrence.
	 */
	private Attribute getAttribute(final ASN1ObjectIdentifier oid) {
		if (!hasAttributes()) {
			return null;
		}

		AttributeTable attributeTable = new AttributeTable(attributes.get());

		return attributeTable.get(oid);
	}
}
