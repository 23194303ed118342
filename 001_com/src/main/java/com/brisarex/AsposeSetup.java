package com.brisarex;

import com.aspose.words.License;

import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Applies the Aspose.Words licence shipped on the classpath, once per run, before the first
 * conversion. Without the licence file Aspose runs in its evaluation mode.
 */
public final class AsposeSetup {
  private static final Logger LOGGER = LogManager.getLogger(AsposeSetup.class);
  private static final String LICENSE_RESOURCE = "/Aspose.Words.lic";
  private static boolean initialized = false;

  private AsposeSetup() {
  }

  /**
   * Synchronized so that concurrent first calls apply the licence only once.
   */
  public static synchronized void init() {
    if (initialized) {
      return;
    }
    // Set before the attempt, so a missing or failing licence is logged once and never retried in
    // this run.
    initialized = true;
    try (InputStream in = AsposeSetup.class.getResourceAsStream(LICENSE_RESOURCE)) {
      if (in == null) {
        LOGGER.warn("Aspose licence {} not found, running unlicensed", LICENSE_RESOURCE);
        return;
      }
      new License().setLicense(in);
    } catch (Exception e) {
      LOGGER.error("Unable to apply the Aspose licence", e);
    }
  }
}
