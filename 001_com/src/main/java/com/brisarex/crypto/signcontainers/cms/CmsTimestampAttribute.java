package com.brisarex.crypto.signcontainers.cms;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * A time-stamp token over a signer's signature value, to be added to that signer of a CMS
 * signature as signature-time-stamp attribute; signed tells whether it is meant for the signed
 * attributes.
 */
public class CmsTimestampAttribute {

  /**
   * Only carried here; CmsSignatureBuilder reads it to refuse signed placement.
   */
  private final boolean signed;
  private final SignerInformation signer;
  private final TimeStampToken token;

  public CmsTimestampAttribute(boolean signed, SignerInformation signer, TimeStampToken token) {
    this.signed = signed;
    this.signer = signer;
    this.token = token;
  }

  public boolean isSigned() {
    return signed;
  }

  public SignerInformation getSigner() {
    return signer;
  }

  /** id-aa-signatureTimeStampToken */
  public ASN1ObjectIdentifier getType() {
    return PKCSObjectIdentifiers.id_aa_signatureTimeStampToken;
  }

  /** the token as CMS ContentInfo */
  public ASN1Primitive getValue() {
    return token.toCMSSignedData().toASN1Structure().toASN1Primitive();
  }
}
