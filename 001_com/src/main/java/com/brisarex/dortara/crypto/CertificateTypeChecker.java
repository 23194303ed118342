package com.brisarex.dortara.crypto;

import com.brisarex.dortara.x509.CertificateHolder;

import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.qualified.ETSIQCObjectIdentifiers;

/**
 * Tells what a certificate is for, read from its extensions: qualified (QcCompliance statement),
 * on a QSCD (QcSSCD statement), for signing (non-repudiation key usage), for timestamps
 * (timeStamping extended key usage), self-signed.
 */
public class CertificateTypeChecker {

  private final CertificateHolder certificate;

  private CertificateTypeChecker(CertificateHolder certificate) {
    this.certificate = certificate;
  }

  public static CertificateTypeChecker of(CertificateHolder certificate) {
    return new CertificateTypeChecker(certificate);
  }

  public static CertificateTypeChecker check(CertificateHolder certificate) {
    return of(certificate);
  }

  public static CertificateTypeChecker classify(CertificateHolder certificate) {
    return of(certificate);
  }

  public static CertificateTypeChecker forCertificate(CertificateHolder certificate) {
    return of(certificate);
  }

  public boolean isQualified() {
    return certificate.getExtensions().hasQCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance);
  }

  public boolean isQscd() {
    return certificate.getExtensions().hasQCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcSSCD);
  }

  public boolean isSigningCertificate() {
    KeyUsage keyUsage = certificate.getExtensions().getKeyUsage();
    return keyUsage != null && keyUsage.hasUsages(KeyUsage.nonRepudiation);
  }

  public boolean isTimestamp() {
    ExtendedKeyUsage eku = certificate.getExtensions().getExtendedKeyUsage();
    return eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_timeStamping);
  }

  public boolean isSelfSigned() {
    return certificate.isSelfSigned();
  }
}
