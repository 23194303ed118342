package com.brisarex.dortara.web.sign;

/**
 * Result codes for calculating the digest to be signed.
 */
public enum CalculateHashResult {
  /**
   * There is no separate code for bad input; every failure reports ERROR.
   */
  OK, ERROR
}
