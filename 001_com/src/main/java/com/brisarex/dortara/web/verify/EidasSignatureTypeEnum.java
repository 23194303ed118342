package com.brisarex.dortara.web.verify;

import java.util.Collection;

/**
 * eIDAS classification of a signature or seal.
 */
public enum EidasSignatureTypeEnum {
  QualifiedESignature, AdvancedESignature, ESignature, QualifiedESeal, AdvancedESeal, ESeal, Other;

  private static final String QC_TYPE_ESIGN = "0.4.0.1862.1.6.1";
  private static final String QC_TYPE_ESEAL = "0.4.0.1862.1.6.2";

  /**
   * Picks the type from the QC type OIDs of the signing certificate, or from the esign/eseal flags
   * when the certificate names neither. Qualified needs both a qualified certificate and a QSCD;
   * otherwise a baseline (AdES) signature is advanced, anything else a plain e-signature/e-seal.
   */
  public static EidasSignatureTypeEnum resolveEidasSignatureType(Collection<?> qcTypes, boolean qualified, boolean qscd,
      boolean esign, boolean eseal, boolean baseline) {
    boolean isEsign = esign;
    boolean isEseal = eseal;
    // A null collection counts as empty and leaves the flags to decide.
    if (qcTypes != null) {
      for (Object qcType : qcTypes) {
        // String.valueOf accepts OIDs of any object type; a null entry becomes "null" and matches
        // neither.
        String oid = String.valueOf(qcType);
        if (QC_TYPE_ESIGN.equals(oid)) {
          isEsign = true;
        } else if (QC_TYPE_ESEAL.equals(oid)) {
          isEseal = true;
        }
      }
    }
    // Signature takes precedence: a certificate listing both QC types, or both flags set, resolves
    // to a signature type.
    if (isEsign) {
      return qualified && qscd ? QualifiedESignature : baseline ? AdvancedESignature : ESignature;
    }
    if (isEseal) {
      return qualified && qscd ? QualifiedESeal : baseline ? AdvancedESeal : ESeal;
    }
    return Other;
  }
}
