package com.brisarex.dortara.ui.untrusted.activation.licensechecker;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

/**
 * Licence read from the licence file at the given path. A licence counts only once its signature
 * verifies against the maker's licence key; no such verification key is part of this tree, so no
 * licence file verifies and every feature is refused, whatever the file holds.
 */
public class FileLicenseChecker implements LicenseChecker {

  private final String xmlLicence;

  /**
   * Reads the file at once; a missing or unreadable file leaves no licence text.
   */
  public FileLicenseChecker(String licensePath) {
    String text = null;
    // Paths.get throws InvalidPathException for a bad path, and NullPointerException for null;
    // neither is caught in this constructor.
    Path path = Paths.get(licensePath);
    // A directory or a missing path is not read and leaves the text null, the same as a read
    // failure.
    if (Files.isRegularFile(path)) {
      try {
        // Decoded as UTF-8 whatever the platform charset is.
        text = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
      } catch (IOException e) {
        text = null;
      }
    }
    this.xmlLicence = text;
  }

  /**
   * @return the licence file's text as read, or null when there was no readable file
   */
  public String getXmlLicence() {
    return xmlLicence;
  }

  /**
   * The licence cannot be verified (see the class comment), so no feature is granted.
   */
  @Override
  public boolean isValid(String feature) {
    return false;
  }

  /**
   * Nothing from an unverified licence is trusted, so there is no validity date.
   */
  public Date getLicenseValidTo() {
    return null;
  }

  @Override
  public String getProductKey() {
    return null;
  }

  @Override
  public String getOrganizationName() {
    return null;
  }
}
