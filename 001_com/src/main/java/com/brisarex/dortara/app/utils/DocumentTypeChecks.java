package com.brisarex.dortara.app.utils;

import com.brisarex.dortara.app.implementations.models.DortaRaOptions;
import com.brisarex.dortara.qsigncommons.file.QFileNames;
import com.google.common.base.Optional;

/**
 * Checks on what is being signed that decide how a signing goes on.
 */
public class DocumentTypeChecks {

  private DocumentTypeChecks() {
  }

  /**
   * True when the signing was started for the conversion service (the qconversion option), whose
   * documents come with their signature target given.
   */
  public static boolean isSignatureAvailable(Optional<DortaRaOptions> options) {
    // Absent options give false; get() is reached only after isPresent().
    return options.isPresent() && options.get().getQconversion().isPresent();
  }

  /**
   * An evidence record file (RFC 4998/6283), told by its ers extension.
   */
  public static boolean isEvidRecord(String file) {
    // The case is ignored, so "a.ERS" counts as well.
    return "ers".equalsIgnoreCase(QFileNames.getExtension(file));
  }

  /**
   * An entry that carries the conversion clause (osvedcovacia dolozka), told by its name.
   */
  public static boolean isOsvEntry(String name) {
    // Matches the word anywhere in the name, in any case; null gives false.
    return name != null && name.toLowerCase().contains("osvedcovacia");
  }
}
