package com.brisarex.dortara.qsigncommons.file;

import com.brisarex.dortara.qsigncommons.exceptions.DortaRaRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * Documents given by URL.
 */
public class QNetFiles {
  private static final Pattern URL_LINK = Pattern.compile("^(https?|ftp)://.+", Pattern.CASE_INSENSITIVE);

  /**
   * True if the text is an http(s) or ftp link rather than a file path.
   */
  public static boolean isUrlLink_old(String text) {
    return text != null && URL_LINK.matcher(text.trim()).matches();
  }

  /**
   * The whole resource is read into memory; an IOException becomes a DortaRaRuntimeException
   * naming the URL.
   */
  public static byte[] urlToByteArray(URL url) {
    try (InputStream in = url.openStream()) {
      return in.readAllBytes();
    } catch (IOException e) {
      throw new DortaRaRuntimeException("Chyba pri sťahovaní dokumentu: " + url, e);
    }
  }
}
