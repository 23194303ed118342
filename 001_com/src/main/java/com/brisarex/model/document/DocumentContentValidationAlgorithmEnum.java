package com.brisarex.model.document;

/**
 * How the content of a signed document is validated: not at all, or by the Slovak government
 * rules (SK_GOV).
 */
public enum DocumentContentValidationAlgorithmEnum {

  NONE,
  SK_GOV;

  /**
   * Matches the name case-insensitively; a null or blank name gives NONE.
   */
  public static DocumentContentValidationAlgorithmEnum fromAlgorithmName(String algorithmName) {
    if (algorithmName == null || algorithmName.trim().isEmpty()) {
      return NONE;
    }
    for (DocumentContentValidationAlgorithmEnum value : values()) {
      // The name is trimmed before it is compared, so " sk_gov " matches SK_GOV.
      if (value.name().equalsIgnoreCase(algorithmName.trim())) {
        return value;
      }
    }
    // Any other non-blank name is rejected; only a null or blank name falls back to NONE.
    throw new IllegalArgumentException("Unknown validation algorithm: " + algorithmName);
  }
}
