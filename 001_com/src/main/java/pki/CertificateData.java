/*
 * Wraps one CertificateHolder and exposes its encodings, key identifiers, validity dates, ASN.1
 * structure, certificate type and self-signed flag through getters that each delegate to the
 * holder. The class keeps no state beyond the holder.
 */
package pki;

import com.brisarex.dortara.x509.CertificateHolder;

import java.io.IOException;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.Time;

/**
 * The certificate fields the certificate and CRL tables are keyed by.
 */
public class CertificateData {
  /**
   * This field is set once in the constructor and never null-checked, so a null holder makes every
   * getter throw a NullPointerException.
   */
  private final CertificateHolder holder;

  public CertificateData(CertificateHolder holder) {
    this.holder = holder;
  }

  /**
   * The encoding name is passed to the holder unchanged, and any IOException it raises reaches the
   * caller.
   */
  public byte[] getEncoded(String encoding) throws IOException {
    return holder.getEncoded(encoding);
  }

  public byte[] getIssuerEncoded(String encoding) throws IOException {
    return holder.getIssuerEncoded(encoding);
  }

  public byte[] getSubjectEncoded(String encoding) throws IOException {
    return holder.getSubjectEncoded(encoding);
  }

  public byte[] getAuthorityKeyIdentifier() {
    return holder.getAuthorityKeyIdentifierValue();
  }

  public byte[] getSubjectKeyIdentifier() {
    return holder.getSubjectKeyIdentifierValue();
  }

  /**
   * First CRL distribution point URL, or null.
   */
  public String getCrlUrl() {
    return holder.getWebCrl();
  }

  public Time getNotBefore() {
    return holder.getStartDate();
  }

  public Time getNotAfter() {
    return holder.getEndDate();
  }

  public Certificate getCertificateStructure() {
    return holder.toASN1Structure();
  }

  /**
   * The basic constraints of the certificate (isCa).
   */
  public CertificateHolder.CertificateType getBasicConstraints() {
    return holder.getCertificateType();
  }

  public boolean isSelfSigned() {
    return holder.isSelfSigned();
  }
}
