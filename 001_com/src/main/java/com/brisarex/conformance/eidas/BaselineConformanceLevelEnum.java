package com.brisarex.conformance.eidas;

/**
 * Baseline conformance levels of a signature, from the lowest to the highest. UNKNOWN stands
 * apart: it is used when the level could not be decided and is not higher than any other level.
 */
public enum BaselineConformanceLevelEnum {

  /**
   * Declaration order is the rank used by isHigherOrEqualLevel, so a new level must go in its rank
   * position.
   */
  UNKNOWN("UNKNOWN"),
  NONE("NONE"),
  B("B"),
  T("T"),
  LT("LT"),
  LTA("LTA");

  private final String levelName;

  BaselineConformanceLevelEnum(String levelName) {
    this.levelName = levelName;
  }

  public String getLevelName() {
    return levelName;
  }

  /**
   * True when this level is the given level or above it.
   */
  public boolean isHigherOrEqualLevel(BaselineConformanceLevelEnum level) {
    // UNKNOWN only matches itself: UNKNOWN against B and B against UNKNOWN are both false.
    if (this == UNKNOWN || level == UNKNOWN) {
      return this == level;
    }
    return this.ordinal() >= level.ordinal();
  }
}
