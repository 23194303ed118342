package com.brisarex.dortara.crypto;

import com.brisarex.dortara.web.verify.EidasSignatureTypeEnum;
import com.brisarex.dortara.x509.CertificateHolder;
import com.brisarex.dortara.x509.MandateCertificationPolicyRegister;

import java.util.Locale;

import org.bouncycastle.asn1.x509.PolicyInformation;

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

  /**
   * The checker holds the certificate and reads its extensions on every call. Nothing is cached.
   */
  public static CertificateTypeChecker of(CertificateHolder certificate) {
    return new CertificateTypeChecker(certificate);
  }

  /**
   * check, classify and forCertificate are other names for of.
   */
  public static CertificateTypeChecker check(CertificateHolder certificate) {
    return of(certificate);
  }

  public static CertificateTypeChecker classify(CertificateHolder certificate) {
    return of(certificate);
  }

  public static CertificateTypeChecker forCertificate(CertificateHolder certificate) {
    return of(certificate);
  }

  /**
   * Checks on a signature container format, given by its type name (e.g. XADES_SK, CMS_PDF, PADES).
   */
  public static FormatType forType(String typeName) {
    return new FormatType(typeName);
  }

  public static class FormatType {
    private final String typeName;

    private FormatType(String typeName) {
      // Upper-cased with the root locale, so matching ignores case and is not changed by the
      // user's locale. A null name becomes empty, which matches no format.
      this.typeName = typeName != null ? typeName.toUpperCase(Locale.ROOT) : "";
    }

    /**
     * The ETSI AdES formats (XAdES, CAdES/CMS, PAdES) carry a signature policy identifier; other
     * containers don't.
     */
    public boolean isPolicyCapable() {
      // This is a substring match, so names such as XADES_SK or CMS_PDF count.
      return typeName.contains("XADES") || typeName.contains("CADES") || typeName.contains("CMS") || typeName.contains("PADES");
    }
  }

  public boolean isQualified() {
    return certificate.getExtensions().hasQCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcCompliance);
  }

  public boolean isQscd() {
    return certificate.getExtensions().hasQCStatement(ETSIQCObjectIdentifiers.id_etsi_qcs_QcSSCD);
  }

  public boolean isSigningCertificate() {
    KeyUsage keyUsage = certificate.getExtensions().getKeyUsage();
    // Only non-repudiation counts here; digital signature alone does not. A certificate without a
    // key usage extension gives false.
    return keyUsage != null && keyUsage.hasUsages(KeyUsage.nonRepudiation);
  }

  public boolean isTimestamp() {
    ExtendedKeyUsage eku = certificate.getExtensions().getExtendedKeyUsage();
    return eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_timeStamping);
  }

  public boolean isSelfSigned() {
    return certificate.isSelfSigned();
  }

  /**
   * An end-user certificate meant for signing (digital signature or non-repudiation key usage),
   * neither a CA nor a timestamp authority certificate, so it can be offered for signing without
   * the user picking it by hand.
   */
  public boolean isAutoSignable() {
    // CA and timestamp certificates are ruled out before key usage is looked at.
    if (certificate.getCertificateType().isCa() || isTimestamp()) {
      return false;
    }
    KeyUsage keyUsage = certificate.getExtensions().getKeyUsage();
    return keyUsage != null && (keyUsage.hasUsages(KeyUsage.digitalSignature) || keyUsage.hasUsages(KeyUsage.nonRepudiation));
  }

  /**
   * A mandate certificate: one of its certificate policies is (or derives from) a policy listed in
   * the register of mandate certification policies.
   */
  public boolean isSignerCertificateMandatary() {
    MandateCertificationPolicyRegister register = MandateCertificationPolicyRegister.getInstance();
    // Returns true on the first listed policy, so the order of the policies does not change the
    // result.
    for (PolicyInformation policy : certificate.getExtensions().getCertificatePolicies()) {
      if (register.containsDerivedOid(policy.getPolicyIdentifier().getId())) {
        return true;
      }
    }
    return false;
  }

  /**
   * eIDAS type from the certificate's QC types and its qualified/QSCD statements; baseline tells
   * whether the signature reached an AdES baseline level.
   */
  public EidasSignatureTypeEnum getEidasSignatureType(boolean baseline) {
    return EidasSignatureTypeEnum.resolveEidasSignatureType(certificate.getExtensions().getQCTypes(), isQualified(), isQscd(), false, false, baseline);
  }

  /**
   * Another name for getEidasSignatureType.
   */
  public EidasSignatureTypeEnum resolveType(boolean baseline) {
    return getEidasSignatureType(baseline);
  }
}
