package com.brisarex.dortara.app.utils;

import com.brisarex.common.AppPaths;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Custom data shipped with an installation: the archive customdata.zip in the all-users folder.
 * An entry "<user name>/<file name>" is meant for one user, an entry "<file name>" for everybody.
 */
public class CustomDataLoader {
  private static final Logger logger = LogManager.getLogger(CustomDataLoader.class);
  private final File archive;

  public CustomDataLoader() {
    // The path is fixed here, but its existence is checked on every call, so an archive that
    // appears later is found.
    archive = Paths.get(AppPaths.allUsersHomeFolder, AppPaths.customDataFileName).toFile();
  }

  /**
   * The content of the user's entry, else of the common entry; empty when there is neither (or no
   * archive).
   */
  public Optional<byte[]> getEntry(String fileName, String userName) {
    if (!archive.isFile()) {
      return Optional.empty();
    }
    try (ZipFile zip = new ZipFile(archive)) {
      // The user's entry is tried first: user "u1" and file "a.xml" look up "u1/a.xml", then
      // "a.xml". A null user name becomes "null/".
      ZipEntry entry = zip.getEntry(userName + "/" + fileName);
      if (entry == null) {
        entry = zip.getEntry(fileName);
      }
      if (entry == null) {
        return Optional.empty();
      }
      try (InputStream in = zip.getInputStream(entry)) {
        // The whole entry is read into memory.
        return Optional.of(in.readAllBytes());
      }
    } catch (IOException e) {
      // An unreadable archive or entry ends as empty, like a missing one; the cause goes only to
      // the log.
      logger.warn("Custom data could not be read from " + archive, e);
      return Optional.empty();
    }
  }
}
