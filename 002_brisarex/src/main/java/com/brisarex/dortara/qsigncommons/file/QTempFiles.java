package com.brisarex.dortara.qsigncommons.file;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Temporary files of the application, all kept in one folder under java.io.tmpdir (deleted as a
 * whole at shutdown).
 */
public class QTempFiles {
  /**
   * Fixed when the class loads; changing java.io.tmpdir later does not move it.
   */
  public static final String DORTARA_TEMPORARY_FOLDER = Paths.get(System.getProperty("java.io.tmpdir"), "dortara").toString();

  /**
   * Creates the folder if it is missing, so callers still work after it was deleted in the
   * meantime.
   */
  private static Path folder() throws IOException {
    return Files.createDirectories(Paths.get(DORTARA_TEMPORARY_FOLDER));
  }

  /**
   * The file prefix + suffix in the temporary folder. The name is fixed, so every instance of the
   * application gets the same file (used e.g. as a lock file). The file itself is not created.
   */
  public static File createTempFile(String prefix, String suffix) {
    try {
      return folder().resolve(prefix + suffix).toFile();
    } catch (IOException e) {
      throw new DortaRaRuntimeException("Nepodarilo sa vytvoriť dočasný priečinok.", e);
    }
  }

  /**
   * New temporary file with a unique name holding the data.
   */
  public static File createTempFile(byte[] data) {
    return createTempFile(data, ".tmp");
  }

  /**
   * New temporary file with a unique name ending with the suffix (e.g. ".pdf") holding the data.
   */
  public static File createTempFile(byte[] data, String suffix) {
    try {
      // Unique name "dortara<random><suffix>"; the file is created empty before the data is
      // written.
      Path file = Files.createTempFile(folder(), "dortara", suffix);
      Files.write(file, data);
      return file.toFile();
    } catch (IOException e) {
      throw new DortaRaRuntimeException("Nepodarilo sa vytvoriť dočasný súbor.", e);
    }
  }

  /**
   * Temporary file with exactly the given name (in a new unique subfolder) holding the data.
   */
  public static File createTempFileWithName(byte[] data, String name) {
    try {
      Path dir = Files.createTempDirectory(folder(), "doc");
      // Only the last path element is kept: "a/b/x.pdf" becomes x.pdf in its own folder, so equal
      // names never clash.
      Path file = dir.resolve(Paths.get(name).getFileName().toString());
      Files.write(file, data);
      return file.toFile();
    } catch (IOException e) {
      throw new DortaRaRuntimeException("Nepodarilo sa vytvoriť dočasný súbor: " + name, e);
    }
  }
}
