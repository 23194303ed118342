package app.archive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.tsp.TSTInfo;
import org.bouncycastle.cms.CMSException;

import signing.SignedDataWrapper;
import signing.SignerInfoWrapper;

/**
 * An archive time-stamp unsigned attribute of a CMS signer: the attribute and the
 * time-stamp token it carries. This class computes the time-stamped data of an
 * archive-time-stamp (v2, ETSI TS 101 733); ArchiveTimestampV3 does it for archive-time-stamp-v3.
 */
public class ArchiveTimestamp {

  protected final Attribute attribute;
  protected final SignedDataWrapper token;

  public ArchiveTimestamp(Attribute attribute) throws CMSException {
    this.attribute = attribute;
    // Only the first attribute value is read as the time-stamp token; it must be a ContentInfo
    // that holds signed data.
    this.token = new SignedDataWrapper(ContentInfo.getInstance(attribute.getAttrValues().getObjectAt(0)));
  }

  public Attribute getAttribute() {
    return attribute;
  }

  /** The time-stamp token as CMS signed data. */
  public SignedDataWrapper getToken() {
    return token;
  }

  /** genTime of the time-stamp token. */
  public Date getGenerationTime() throws ParseException {
    SignedData tokenData = token.getSignedData();
    // The token's eContent is the DER-encoded TSTInfo wrapped in an OCTET STRING, as RFC 3161
    // defines it.
    ASN1OctetString eContent = ASN1OctetString.getInstance(tokenData.getEncapContentInfo().getContent());
    return TSTInfo.getInstance(eContent.getOctets()).getGenTime().getDate();
  }

  /**
   * The byte strings whose concatenation this time-stamp's message imprint is computed over:
   * the encapsulated content (or the detached content when given), the certificates and CRLs
   * fields of the signed data, then the fields of the signer's SignerInfo with the unsigned
   * attributes that precede this time-stamp.
   *
   * @param content the detached content, or null to use the encapsulated one
   * @param unsignedAttributes the signer's unsigned attributes older than this time-stamp
   */
  public List<byte[]> getHashSources(SignedDataWrapper signedData, byte[] content, SignerInfoWrapper signature,
      DERSet unsignedAttributes) throws IOException {
    SignedData sd = signedData.getSignedData();
    List<byte[]> sources = new ArrayList<>();
    // The order of the sources is fixed: content, certificates, CRLs, then SignerInfo fields.
    // Reordering them changes the imprint, and verification fails.
    sources.add(contentOctets(sd, content));
    if (sd.getCertificates() != null) {
      // Certificates are re-encoded with the [0] IMPLICIT tag they have in SignedData. An absent
      // field adds no entry, not an empty one.
      sources.add(new DERTaggedObject(false, 0, sd.getCertificates()).getEncoded(ASN1Encoding.DER));
    }
    if (sd.getCRLs() != null) {
      // CRLs get their SignedData tag, [1] IMPLICIT.
      sources.add(new DERTaggedObject(false, 1, sd.getCRLs()).getEncoded(ASN1Encoding.DER));
    }
    SignerInfo signerInfo = findSignerInfo(sd, signature);
    // The SignerInfo fields and the older unsigned attributes form a single source, joined without
    // separators.
    ByteArrayOutputStream fields = new ByteArrayOutputStream();
    for (byte[] field : signerInfoFields(signerInfo)) {
      fields.write(field);
    }
    // An empty attribute set is skipped, so it hashes the same as no set.
    if (unsignedAttributes != null && unsignedAttributes.size() > 0) {
      // Uses [1] IMPLICIT, the tag of unsignedAttrs in SignerInfo. Which attributes the caller
      // passes decides the imprint.
      fields.write(new DERTaggedObject(false, 1, unsignedAttributes).getEncoded(ASN1Encoding.DER));
    }
    sources.add(fields.toByteArray());
    return sources;
  }

  /** The content octets: the detached content when given, else the encapsulated eContent. */
  protected static byte[] contentOctets(SignedData signedData, byte[] content) {
    if (content != null) {
      return content;
    }
    ASN1Encodable eContent = signedData.getEncapContentInfo().getContent();
    // With no eContent and no detached content given, the content adds zero bytes.
    return eContent == null ? new byte[0] : ASN1OctetString.getInstance(eContent).getOctets();
  }

  /** The signer whose signature value is the one of the given signer. */
  protected static SignerInfo findSignerInfo(SignedData signedData, SignerInfoWrapper signature) {
    ASN1Set signerInfos = signedData.getSignerInfos();
    for (int i = 0; i < signerInfos.size(); i++) {
      SignerInfo signerInfo = SignerInfo.getInstance(signerInfos.getObjectAt(i));
      // Signers are matched by signature value, not by sid. When two SignerInfos share a value,
      // the first one is returned.
      if (signerInfo.getEncryptedDigest().equals(signature.getSignature())) {
        return signerInfo;
      }
    }
    throw new IllegalArgumentException("Signer not found in signed data");
  }

  /**
   * DER encodings of version, sid, digestAlgorithm, signedAttrs ([0] IMPLICIT), signatureAlgorithm
   * and signature.
   */
  protected static List<byte[]> signerInfoFields(SignerInfo signerInfo) throws IOException {
    List<byte[]> fields = new ArrayList<>();
    fields.add(signerInfo.getVersion().getEncoded(ASN1Encoding.DER));
    // sid is a CHOICE. toASN1Primitive gives the chosen alternative with its own tag.
    fields.add(signerInfo.getSID().toASN1Primitive().getEncoded(ASN1Encoding.DER));
    fields.add(signerInfo.getDigestAlgorithm().getEncoded(ASN1Encoding.DER));
    if (signerInfo.getAuthenticatedAttributes() != null) {
      ASN1Primitive signedAttrs = signerInfo.getAuthenticatedAttributes().toASN1Primitive();
      // signedAttrs gets its SignerInfo tag, [0] IMPLICIT. Without signed attributes, no bytes are
      // added.
      fields.add(new DERTaggedObject(false, 0, signedAttrs).getEncoded(ASN1Encoding.DER));
    }
    fields.add(signerInfo.getDigestEncryptionAlgorithm().getEncoded(ASN1Encoding.DER));
    fields.add(signerInfo.getEncryptedDigest().getEncoded(ASN1Encoding.DER));
    return fields;
  }
}
