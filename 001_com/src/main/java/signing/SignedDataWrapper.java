/*
 * Wraps CMS signed data and exposes both the library's CMSSignedData view and the raw ASN.1
 * SignedData, which is decoded lazily and cached. Changes go through replaceSignerInfo, which
 * swaps in new CMSSignedData and re-decodes the cache so both views describe the same structure.
 * Accessors for certificates, CRLs, digest algorithms and signer infos build new wrapper objects
 * from the cached SignedData on each call.
 */
package signing;

import cades.CadesSignatureParser;

import algorithms.SignedDigestAlgorithms;
import certificates.SignedCertificates;
import crls.SignedCrls;
import ocsp.OcspResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.OtherRevocationInfoFormat;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

public class SignedDataWrapper {

	private CMSSignedData cmsSignedData;

	/**
	 * Cache of the decoded structure; null until first requested, then refreshed on every
	 * replacement.
	 */
	private SignedData signedData;

	public SignedDataWrapper(CMSSignedData cmsSignedData) {
		if (cmsSignedData == null) {
			throw new IllegalArgumentException("cmsSignedData could not be null");
		}

		this.cmsSignedData = cmsSignedData;
	}

	public SignedDataWrapper(ContentInfo contentInfo) throws CMSException {
		if (contentInfo == null) {
			throw new IllegalArgumentException("contentInfo could not be null");
		}

		this.cmsSignedData = new CMSSignedData(contentInfo);
	}

	public CMSSignedData getCmsSignedData() {
		return cmsSignedData;
	}

	public SignedData getSignedData() {
		if (signedData == null) {
			this.refreshSignedData();
		}
		return signedData;
	}

	public ContentInfo getEncapContentInfo2() {
		return getSignedData().getEncapContentInfo();
	}

	/**
	 * Read from the CMSSignedData directly rather than from the cached SignedData.
	 */
	public SignerInformationStore getSignerInfos2() {
		return cmsSignedData.getSignerInfos();
	}

	public SignerInfoWrapper getSignerInfo(int i) {
		// Indexes the encoded signer info set; an index out of range throws from getObjectAt.
		SignerInfo signerInfo = SignerInfo.getInstance(getSignedData().getSignerInfos().getObjectAt(i));
		return new SignerInfoWrapper(signerInfo);
	}

	public SignedCertificates getCertificates() {
		return new SignedCertificates(getSignedData());
	}

	public SignedCrls getCrls() {
		return new SignedCrls(getSignedData());
	}

	/**
	 * The OCSP responses held as other revocation info (id-ri-ocsp-response) in the crls field, in
	 * encoded order; CRLs are skipped.
	 */
	public List<OcspResponse> getOcspResponses() throws IOException {
		List<OcspResponse> result = new ArrayList<>();
		if (getSignedData().getCRLs() == null) {
			return result;
		}
		for (ASN1Encodable choice : getSignedData().getCRLs()) {
			// In a revocation info choice, tag 1 marks the other-revocation-info form; it is
			// implicitly tagged, hence the false flag to getInstance.
			if (choice instanceof ASN1TaggedObject && ((ASN1TaggedObject) choice).getTagNo() == 1) {
				OtherRevocationInfoFormat other = OtherRevocationInfoFormat.getInstance((ASN1TaggedObject) choice, false);
				if (CMSObjectIdentifiers.id_ri_ocsp_response.equals(other.getInfoFormat())) {
					result.add(new OcspResponse(other.getInfo().toASN1Primitive().getEncoded()));
				}
			}
		}
		return result;
	}

	public SignedDigestAlgorithms getDigestAlgorithms() {
		return new SignedDigestAlgorithms(getSignedData());
	}

	public void addUnsignedAttribute(int signerNumber, ASN1ObjectIdentifier type, ASN1Primitive value) {
		SignerInformationStore signers = this.cmsSignedData.getSignerInfos();
		// Selects the signer by its position in the store's signer collection; an out-of-range
		// number throws.
		SignerInformation singerInfo = (SignerInformation) signers.getSigners().toArray()[signerNumber];
		addUnsignedAttribute(singerInfo, type, value);
	}

	public void addUnsignedAttribute(SignerInformation singerInfo, ASN1ObjectIdentifier type, ASN1Primitive value) {
		AttributeTable unsignedAttributes;
		// AttributeTable.add returns a new table, so the existing attributes are copied with the
		// new one added; with no unsigned attributes an empty table is started.
		if (singerInfo.getUnsignedAttributes() != null) {
			unsignedAttributes = singerInfo.getUnsignedAttributes().add(type, value);
		} else {
			ASN1EncodableVector attrASN1Encodables = new ASN1EncodableVector();
			unsignedAttributes = new AttributeTable(attrASN1Encodables).add(type, value);
		}

		// SignerInformation is immutable, so the updated signer is a new object that must be
		// swapped into the signed data.
		replaceSignerInfo(singerInfo, SignerInformation.replaceUnsignedAttributes(singerInfo, unsignedAttributes));

	}

	public SignedDataWrapper replaceSignerInfo(SignerInformation singerInfo, SignerInformation replaced) {
		// Reassigns the wrapped data and re-decodes the cache at once, so later getSignedData
		// calls do not return the stale structure.
		cmsSignedData = CadesSignatureParser.replaceSignerInformation(cmsSignedData, singerInfo, replaced);
		refreshSignedData();
		return this;

	}

	private void refreshSignedData() {
		signedData = SignedData.getInstance(cmsSignedData.toASN1Structure().getContent());
	}

}
