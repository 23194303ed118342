package com.brisarex.dortara.qsigncommons.zip;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;
import com.brisarex.dortara.qsigncommons.file.QTempFiles;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip archives held in memory.
 */
public class ZipUtils {

  /**
   * The file entries of the archive (directories skipped), by entry name, in archive order.
   */
  public static Map<String, byte[]> getZipEntries(byte[] zip) {
    Map<String, byte[]> entries = new LinkedHashMap<>();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
      ZipEntry entry;
      while ((entry = in.getNextEntry()) != null) {
        if (!entry.isDirectory()) {
          // A repeated name keeps its first position in the map but takes the last entry's data.
          entries.put(entry.getName(), in.readAllBytes());
        }
      }
    } catch (IOException e) {
      throw new DortaRaRuntimeException("Chyba pri čítaní zip archívu.", e);
    }
    return entries;
  }

  /**
   * Builds a zip archive holding one entry per map item, in the map's order.
   */
  public static byte[] createZip(Map<String, byte[]> entries) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream out = new ZipOutputStream(bytes)) {
      for (Map.Entry<String, byte[]> e : entries.entrySet()) {
        out.putNextEntry(new ZipEntry(e.getKey()));
        out.write(e.getValue());
        out.closeEntry();
      }
    } catch (IOException e) {
      throw new DortaRaRuntimeException("Chyba pri vytváraní zip archívu.", e);
    }
    // Read after the stream is closed, because only closing writes the central directory.
    return bytes.toByteArray();
  }

  /**
   * Unpacks the archive into a new folder in the temporary folder and returns the extracted
   * files (not folders) in archive order. Entries pointing outside the folder are refused.
   */
  public static List<File> extractZipToTempDir(byte[] zip) {
    List<File> files = new ArrayList<>();
    try {
      Path tempFolder = Files.createDirectories(Paths.get(QTempFiles.DORTARA_TEMPORARY_FOLDER));
      // Absolute and normalized, like each target, so startsWith compares the same form of path.
      Path dir = Files.createTempDirectory(tempFolder, "zip").toAbsolutePath().normalize();
      for (Map.Entry<String, byte[]> e : getZipEntries(zip).entrySet()) {
        // "../x" or an absolute name resolves outside dir and aborts the whole extraction; files
        // already written stay.
        Path target = dir.resolve(e.getKey()).normalize();
        if (!target.startsWith(dir)) {
          throw new IOException("Neplatná cesta v zip archíve: " + e.getKey());
        }
        // Creates the folders of nested names such as "a/b/c.xml".
        Files.createDirectories(target.getParent());
        Files.write(target, e.getValue());
        files.add(target.toFile());
      }
    } catch (IOException e) {
      throw new DortaRaRuntimeException("Chyba pri rozbaľovaní zip archívu.", e);
    }
    return files;
  }
}
