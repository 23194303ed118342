package cades;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

import signature.attribute.OidAttribute;

/**
 * Static helpers for reading CMS (CAdES) signatures and their attributes.
 */
public final class CadesSignatureParser {

  private CadesSignatureParser() {
  }

  /** Parses DER-encoded CMS ContentInfo bytes into their SignedData. */
  public static SignedData parse(byte[] cms) throws IOException {
    // The input must be a DER ContentInfo; its content is read as SignedData.
    ContentInfo contentInfo = ContentInfo.getInstance(ASN1Primitive.fromByteArray(cms));
    return SignedData.getInstance(contentInfo.getContent());
  }

  /** First attribute of the given type among the signer's signed attributes, or null. */
  public static Attribute findAttribute(SignerInfo signerInfo, String oid) {
    // In Bouncy Castle's SignerInfo these are the signed attributes; null when the signer has
    // none.
    ASN1Set attributes = signerInfo.getAuthenticatedAttributes();
    if (attributes == null) {
      return null;
    }
    for (int i = 0; i < attributes.size(); i++) {
      Attribute attribute = Attribute.getInstance(attributes.getObjectAt(i));
      // The first match wins; later attributes of the same type are ignored.
      if (attribute.getAttrType().getId().equals(oid)) {
        return attribute;
      }
    }
    return null;
  }

  /** Each attribute of the vector paired with its type OID. */
  public static List<OidAttribute> toAttributeList(ASN1EncodableVector vector) {
    List<OidAttribute> result = new ArrayList<>();
    for (int i = 0; i < vector.size(); i++) {
      // Every vector element must be an Attribute. The pairs keep vector order.
      Attribute attribute = Attribute.getInstance(vector.get(i));
      result.add(new OidAttribute(attribute.getAttrType().getId(), attribute));
    }
    return result;
  }

  /** Value of a signing-time attribute, or null when there is none. */
  public static Date parseSigningTime(Attribute signingTime) throws ParseException {
    if (signingTime == null) {
      return null;
    }
    return decodeDate(signingTime);
  }

  /** First value of the attribute read as a CMS Time (UTCTime or GeneralizedTime). */
  public static Date decodeDate(Attribute attribute) throws ParseException {
    // Only the first value is read. Time accepts both UTCTime and GeneralizedTime.
    return Time.getInstance(firstValue(attribute)).getDate();
  }

  /** First value of the attribute read as an ASN.1 string. */
  public static String decodeString(Attribute attribute) {
    ASN1Encodable value = firstValue(attribute);
    if (value instanceof ASN1String) {
      return ((ASN1String) value).getString();
    }
    // Values that are not ASN.1 strings fall back to their toString form.
    return value.toString();
  }

  /** The signed data with one signer replaced by another. */
  public static CMSSignedData replaceSignerInformation(CMSSignedData signedData, SignerInformation original,
      SignerInformation replacement) {
    Collection<SignerInformation> signers = new ArrayList<>();
    for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
      // Both SID and signature bytes must match, since two signers with the same certificate share
      // one SID.
      boolean same = signer.getSID().equals(original.getSID()) && Arrays.equals(signer.getSignature(), original.getSignature());
      signers.add(same ? replacement : signer);
    }
    // Signer order is kept. When nothing matches, the signers are returned unchanged.
    return CMSSignedData.replaceSigners(signedData, new SignerInformationStore(signers));
  }

  private static ASN1Encodable firstValue(Attribute attribute) {
    // An attribute with no values throws here.
    return attribute.getAttrValues().getObjectAt(0);
  }
}
