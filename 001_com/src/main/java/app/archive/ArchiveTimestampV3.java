/*
 * Computes the data an archive-time-stamp-v3 message imprint covers, and checks its ATSHashIndex
 * against a signature's certificates, CRLs and unsigned attributes. Both getHashSources and
 * verifyHashIndex read the index from the unsigned attributes of the first signer of the token the
 * parent class holds, so both throw IOException when the token lacks one. getHashSources reuses
 * the parent's content and SignerInfo helpers. Unlike the parent, it leaves certificates, CRLs and
 * unsigned attributes out of the hashed bytes and adds the encoded index in their place.
 */
package app.archive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import signing.SignedDataWrapper;
import signing.SignerInfoWrapper;

/**
 * An archive-time-stamp-v3 (ETSI EN 319 122-1): its token carries an ATSHashIndex unsigned
 * attribute listing the hashes of the certificates, CRLs and unsigned attributes it covers, and
 * its message imprint is computed over the content type, the content, the SignerInfo fields and
 * that ATSHashIndex.
 */
public class ArchiveTimestampV3 extends ArchiveTimestamp {

  /** ats-hash-index-v3 */
  public static final ASN1ObjectIdentifier ATS_HASH_INDEX_V3 = new ASN1ObjectIdentifier("0.4.0.19122.1.5");
  /** ats-hash-index (ETSI TS 101 733) */
  public static final ASN1ObjectIdentifier ATS_HASH_INDEX = new ASN1ObjectIdentifier("0.4.0.1733.2.5");

  /**
   * One provider instance is passed straight to MessageDigest.getInstance, so the index's
   * algorithm OID resolves through it without registering it in the JCA provider list.
   */
  private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

  public ArchiveTimestampV3(Attribute attribute) throws CMSException {
    super(attribute);
  }

  @Override
  public List<byte[]> getHashSources(SignedDataWrapper signedData, byte[] content, SignerInfoWrapper signature,
      DERSet unsignedAttributes) throws IOException {
    SignedData sd = signedData.getSignedData();
    List<byte[]> sources = new ArrayList<>();
    // Order matters because the imprint is over the concatenation: content type first, then
    // content octets, then the SignerInfo fields, with the DER index last.
    sources.add(sd.getEncapContentInfo().getContentType().getEncoded(ASN1Encoding.DER));
    sources.add(contentOctets(sd, content));
    ByteArrayOutputStream fields = new ByteArrayOutputStream();
    // findSignerInfo matches the signer by signature value and throws IllegalArgumentException
    // when it is not in this signed data; no unsigned attributes are appended to these fields.
    for (byte[] field : signerInfoFields(findSignerInfo(sd, signature))) {
      fields.write(field);
    }
    sources.add(fields.toByteArray());
    sources.add(atsHashIndex().getEncoded(ASN1Encoding.DER));
    return sources;
  }

  /**
   * True when every certificate, CRL and unsigned attribute hash listed in the ATSHashIndex
   * matches an element of the signed data or of the given unsigned attributes, and every given
   * unsigned attribute is listed.
   */
  public boolean verifyHashIndex(SignedDataWrapper signedData, DERSet unsignedAttributes) throws IOException {
    ASN1Sequence index = atsHashIndex();
    int pos = 0;
    // An index with four elements starts with its hash algorithm; with three it has none and
    // SHA-256 applies. For example, size 4 gives algorithm 0, certificates 1, CRLs 2, attributes
    // 3; size 3 gives certificates 0, CRLs 1, attributes 2.
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
    if (index.size() == 4) {
      algorithm = AlgorithmIdentifier.getInstance(index.getObjectAt(pos++));
    }
    List<byte[]> certificateHashes = octets(ASN1Sequence.getInstance(index.getObjectAt(pos++)));
    List<byte[]> crlHashes = octets(ASN1Sequence.getInstance(index.getObjectAt(pos++)));
    List<byte[]> attributeHashes = octets(ASN1Sequence.getInstance(index.getObjectAt(pos)));

    SignedData sd = signedData.getSignedData();
    // A missing certificates or CRLs set gives an empty list, so any hash the index lists for it
    // makes the result false.
    List<byte[]> certificates = hashes(sd.getCertificates(), algorithm);
    List<byte[]> crls = hashes(sd.getCRLs(), algorithm);
    List<byte[]> attributes = hashes(unsignedAttributes, algorithm);
    // This pass checks that each given unsigned attribute is listed; the final containsAll checks
    // the other direction, that each listed attribute hash belongs to a given attribute.
    for (byte[] attribute : attributes) {
      if (!contains(attributeHashes, attribute)) {
        return false;
      }
    }
    return containsAll(certificates, certificateHashes) && containsAll(crls, crlHashes) && containsAll(attributes, attributeHashes);
  }

  /** The ATSHashIndex value from the unsigned attributes of the time-stamp token's signer. */
  private ASN1Sequence atsHashIndex() throws IOException {
    // Only the token's first signer is read. Among its attributes, the first one of either the v3
    // or the older ats-hash-index type wins.
    SignerInfo tokenSigner = SignerInfo.getInstance(token.getSignedData().getSignerInfos().getObjectAt(0));
    ASN1Set unsigned = tokenSigner.getUnauthenticatedAttributes();
    if (unsigned != null) {
      for (int i = 0; i < unsigned.size(); i++) {
        Attribute a = Attribute.getInstance(unsigned.getObjectAt(i));
        if (ATS_HASH_INDEX_V3.equals(a.getAttrType()) || ATS_HASH_INDEX.equals(a.getAttrType())) {
          return ASN1Sequence.getInstance(a.getAttrValues().getObjectAt(0));
        }
      }
    }
    throw new IOException("Archive time-stamp token has no ATSHashIndex attribute");
  }

  /**
   * Each element must be an OCTET STRING, otherwise getInstance throws.
   */
  private static List<byte[]> octets(ASN1Sequence sequence) {
    List<byte[]> result = new ArrayList<>();
    for (ASN1Encodable e : sequence) {
      result.add(ASN1OctetString.getInstance(e).getOctets());
    }
    return result;
  }

  private static List<byte[]> hashes(ASN1Set elements, AlgorithmIdentifier algorithm) throws IOException {
    List<byte[]> result = new ArrayList<>();
    if (elements == null) {
      return result;
    }
    try {
      for (ASN1Encodable e : elements) {
        // A fresh digest is made for each element and covers its full DER encoding. An unknown
        // algorithm OID surfaces as an IOException naming it.
        MessageDigest digest = MessageDigest.getInstance(algorithm.getAlgorithm().getId(), PROVIDER);
        result.add(digest.digest(e.toASN1Primitive().getEncoded(ASN1Encoding.DER)));
      }
    } catch (GeneralSecurityException ex) {
      throw new IOException("Unsupported ATSHashIndex algorithm " + algorithm.getAlgorithm(), ex);
    }
    return result;
  }

  private static boolean contains(List<byte[]> list, byte[] value) {
    // Arrays.equals compares contents; List.contains would compare array references and never
    // match separate copies.
    return list.stream().anyMatch(v -> Arrays.equals(v, value));
  }

  /** Every listed hash belongs to one of the present elements. */
  private static boolean containsAll(List<byte[]> present, List<byte[]> listed) {
    // This is true when nothing is listed; an index with an empty CRL sequence passes whatever
    // CRLs are present.
    return listed.stream().allMatch(h -> contains(present, h));
  }
}
