/*
 * Static helpers that read typed values from parsed command-line arguments and report missing
 * parameters as defaults or absent Optionals; DortaRaOptions.fromArgs uses them.
 */
package com.brisarex.dortara.app.implementations.models;

import com.brisarex.dortara.app.utils.DortaRaArgs;
import com.google.common.base.Optional;

class DortaRaArgsReader {

  /**
   * With hasDefaultWhenAbsent true, a missing parameter gives true; otherwise it gives false. A
   * parameter that is present is parsed with Boolean.valueOf, so only "true" in any letter case
   * gives true, and "yes" or a null value gives false.
   */
  public static boolean getBooleanFlag(DortaRaArgs dortaRaArgs, DortaRaArgs.PARAMS paramName, boolean hasDefaultWhenAbsent) {
    if (hasDefaultWhenAbsent) {
      return !dortaRaArgs.hasParam(paramName)
        || Boolean.valueOf((String) dortaRaArgs.getParamValue(paramName));
    } else {
      return dortaRaArgs.hasParam(paramName)
        && Boolean.valueOf((String) dortaRaArgs.getParamValue(paramName));
    }
  }

  public static Optional<String> getOptionalString(DortaRaArgs dortaRaArgs, DortaRaArgs.PARAMS paramName) {
    return Optional.fromNullable((String) dortaRaArgs.getParamValue(paramName));
  }

  /**
   * The value is parsed only when it is non-null. A value that is not numeric, such as "abc",
   * makes Integer.parseInt throw NumberFormatException to the caller.
   */
  public static Optional<Integer> getOptionalInteger(DortaRaArgs dortaRaArgs, DortaRaArgs.PARAMS paramName) {
    if (dortaRaArgs.getParamValue(paramName) != null) {
      return Optional.fromNullable(Integer.parseInt((String) dortaRaArgs.getParamValue(paramName)));
    }
    return Optional.absent();
  }

  public static Optional<Long> getOptionalLong(DortaRaArgs dortaRaArgs, DortaRaArgs.PARAMS paramName) {
    if (dortaRaArgs.getParamValue(paramName) != null) {
      return Optional.fromNullable(Long.parseLong((String) dortaRaArgs.getParamValue(paramName)));
    }
    return Optional.absent();
  }
}
