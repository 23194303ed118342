/*
 * Finds the hash and hash algorithm OID that identify a signer's certificate. Signed attributes
 * are scanned in order, and the first signing-certificate-v2 or signing-certificate attribute
 * decides, using the first certificate ID it lists. A v1 ID is always taken as SHA-1. Only when
 * neither attribute is present is the signer looked up in the given store, by subject key
 * identifier or by issuer and serial number, and the first match's encoding hashed with SHA-256.
 * An absent result means there was no such attribute, no store or no matching certificate.
 */
package app.archive;

import app.util.SigningCertificateRef;

import com.google.common.base.Optional;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Collection;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.util.Store;

import signing.SignerInfoWrapper;

/**
 * Finds the reference to a signer's certificate: from the signing-certificate-v2 or
 * signing-certificate signed attribute, or, without one, from the certificate of the signed data
 * that matches the signer identifier (then hashed with SHA-256).
 */
public final class SigningCertificateLocator {

  private SigningCertificateLocator() {
  }

  public static Optional<SigningCertificateRef> locate(Store<X509CertificateHolder> certificates, SignerInfoWrapper signature) throws IOException {
    // hasAttributes guards getAttributes; without signed attributes the scan is skipped and the
    // store lookup is used.
    ASN1Set signedAttributes = signature.getAuthenticatedAttributes().hasAttributes()
        ? signature.getAuthenticatedAttributes().getAttributes() : null;
    if (signedAttributes != null) {
      for (int i = 0; i < signedAttributes.size(); i++) {
        Attribute attribute = Attribute.getInstance(signedAttributes.getObjectAt(i));
        if (PKCSObjectIdentifiers.id_aa_signingCertificateV2.equals(attribute.getAttrType())) {
          ESSCertIDv2 certId = SigningCertificateV2.getInstance(attribute.getAttrValues().getObjectAt(0)).getCerts()[0];
          return Optional.of(new SigningCertificateRef(certId.getCertHash(), certId.getHashAlgorithm().getAlgorithm().getId()));
        }
        if (PKCSObjectIdentifiers.id_aa_signingCertificate.equals(attribute.getAttrType())) {
          ESSCertID certId = SigningCertificate.getInstance(attribute.getAttrValues().getObjectAt(0)).getCerts()[0];
          // ESSCertID carries no algorithm field, so SHA-1 is implied.
          return Optional.of(new SigningCertificateRef(certId.getCertHash(), OIWObjectIdentifiers.idSHA1.getId()));
        }
      }
    }
    if (certificates == null) {
      return Optional.absent();
    }
    SignerId signerId = toSignerId(signature);
    @SuppressWarnings("unchecked")
    Collection<X509CertificateHolder> matches = certificates.getMatches(signerId);
    if (matches.isEmpty()) {
      return Optional.absent();
    }
    try {
      // Only the first certificate the store returns is hashed, over its whole encoding.
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(matches.iterator().next().getEncoded());
      return Optional.of(new SigningCertificateRef(hash, NISTObjectIdentifiers.id_sha256.getId()));
    } catch (java.security.NoSuchAlgorithmException e) {
      // SHA-256 is required of every JDK, so this only converts the checked exception.
      throw new IOException(e);
    }
  }

  private static SignerId toSignerId(SignerInfoWrapper signature) {
    org.bouncycastle.asn1.cms.SignerIdentifier sid = signature.getSid();
    // A tagged SignerIdentifier is the [0] subjectKeyIdentifier choice; an untagged one is
    // IssuerAndSerialNumber.
    if (sid.isTagged()) {
      byte[] ski = org.bouncycastle.asn1.ASN1OctetString.getInstance(sid.getId()).getOctets();
      return new SignerId(ski);
    }
    org.bouncycastle.asn1.cms.IssuerAndSerialNumber iasn = org.bouncycastle.asn1.cms.IssuerAndSerialNumber.getInstance(sid.getId());
    return new SignerId(iasn.getName(), iasn.getSerialNumber().getValue());
  }
}
