package com.brisarex.dortara.qsigncommons.file;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaFileAccessDeniedException;
import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reading, writing and removing files and folders.
 */
public class QFiles {

  public static byte[] loadByteData(String path) throws IOException {
    return Files.readAllBytes(Paths.get(path));
  }

  /**
   * Like loadByteData, with I/O errors thrown unchecked.
   */
  public static byte[] loadByteData_unchecked(String path) {
    try {
      return loadByteData(path);
    } catch (AccessDeniedException e) {
      throw new DortaRaFileAccessDeniedException("Prístup k súboru bol zamietnutý: " + path, e);
    } catch (IOException e) {
      throw new DortaRaRuntimeException("Chyba pri čítaní súboru: " + path, e);
    }
  }

  /**
   * Writes the data to the path, replacing the file; missing parent folders are created.
   */
  public static void saveByteData_unchecked(byte[] data, String path) {
    try {
      Path target = Paths.get(path);
      if (target.toAbsolutePath().getParent() != null) {
        Files.createDirectories(target.toAbsolutePath().getParent());
      }
      Files.write(target, data);
    } catch (AccessDeniedException e) {
      throw new DortaRaFileAccessDeniedException("Prístup k súboru bol zamietnutý: " + path, e);
    } catch (IOException e) {
      throw new DortaRaRuntimeException("Chyba pri zápise do súboru: " + path, e);
    }
  }

  public static void createFolderIfNeeded(String path) {
    try {
      Files.createDirectories(Paths.get(path));
    } catch (IOException e) {
      throw new DortaRaRuntimeException("Nepodarilo sa vytvoriť priečinok: " + path, e);
    }
  }

  public static boolean fileExists(String path) {
    return path != null && new File(path).isFile();
  }

  /**
   * Deletes the file or folder with all its content; what cannot be deleted is left in place.
   */
  public static void deleteRecursive(String path) {
    deleteRecursive(new File(path));
  }

  private static void deleteRecursive(File file) {
    File[] children = file.isDirectory() && !Files.isSymbolicLink(file.toPath()) ? file.listFiles() : null;
    if (children != null) {
      for (File child : children) {
        deleteRecursive(child);
      }
    }
    file.delete();
  }

  /**
   * Reads the text file (UTF-8) and returns the first group of the first match of the regular
   * expression, or the whole match if the expression has no group.
   */
  public static Optional<String> findValueInTextFile(String path, String regex) throws IOException {
    String content = new String(loadByteData(path), StandardCharsets.UTF_8);
    Matcher matcher = Pattern.compile(regex).matcher(content);
    if (!matcher.find()) {
      return Optional.empty();
    }
    return Optional.ofNullable(matcher.groupCount() > 0 ? matcher.group(1) : matcher.group());
  }
}
