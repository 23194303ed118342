package com.brisarex;

import com.brisarex.dortara.web.common.SignatureType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Finds the signature type for a file name (by its extension) or for signed content (PDF, XAdES
 * XML, or an ASiC container by the signature files under META-INF). Unknown input gives null.
 */
public final class SignatureTypeDetector {

  private static final String XADES_SK_NS = "http://www.ditec.sk/ep/signature_formats/xades_zep";
  private static final String XADES_NS = "http://uri.etsi.org/01903/";

  private SignatureTypeDetector() {
  }

  /** signature type for the extension of a file name */
  public static SignatureType detect(String fileName) {
    if (fileName == null) {
      return null;
    }
    int dot = fileName.lastIndexOf('.');
    // A name without a dot, or one ending in a dot, gives "" and so null. The root locale keeps
    // lower-casing independent of the user's locale, e.g. "A.TIFF" gives CMS_IMAGE_TIFF.
    String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
    switch (ext) {
      case "pdf":
        return SignatureType.PADES;
      case "txt":
        return SignatureType.CMS_PLAIN_TEXT_UTF8;
      case "rtf":
        return SignatureType.CMS_TEXT_RTF;
      case "png":
        return SignatureType.CMS_IMAGE_PNG;
      case "tif":
      case "tiff":
        return SignatureType.CMS_IMAGE_TIFF;
      case "odt":
      case "ods":
      case "odp":
      case "odg":
        return SignatureType.CMS_ODF;
      case "xml":
      case "xdcf":
        return SignatureType.XADES_ETSI;
      default:
        return null;
    }
  }

  public static boolean hasKnownSignatureType(String fileName) {
    return detect(fileName) != null;
  }

  /** signature type of signed content */
  public static SignatureType detect(byte[] data) {
    // Fewer than four bytes cannot hold either signature checked below.
    if (data == null || data.length < 4) {
      return null;
    }
    if (data[0] == '%' && data[1] == 'P' && data[2] == 'D' && data[3] == 'F') {
      return SignatureType.PADES;
    }
    // ZIP local file header signature; the entry names decide the type.
    if (data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
      return detectInContainer(data);
    }
    // Other content is searched as UTF-8 text. The SK namespace is checked first, so text holding
    // both namespaces gives XADES_SK.
    String text = new String(data, StandardCharsets.UTF_8);
    if (text.contains(XADES_SK_NS)) {
      return SignatureType.XADES_SK;
    }
    if (text.contains(XADES_NS)) {
      return SignatureType.XADES_ETSI;
    }
    return null;
  }

  public static SignatureType detectType(byte[] data) {
    return detect(data);
  }

  public static SignatureType detectSignatureType(byte[] data) {
    return detect(data);
  }

  /**
   * XAdES when META-INF holds an XML signature file, CMS (ZEP) when it holds a .p7s one.
   */
  private static SignatureType detectInContainer(byte[] data) {
    SignatureType found = null;
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
      ZipEntry entry;
      while ((entry = zip.getNextEntry()) != null) {
        String name = entry.getName().toLowerCase(Locale.ROOT);
        // Only entries under META-INF whose names contain "signature" count.
        if (!name.startsWith("meta-inf/") || !name.contains("signature")) {
          continue;
        }
        if (name.endsWith(".xml")) {
          // An XML signature file wins at once, even after a .p7s one was seen.
          return SignatureType.XADES_ETSI;
        }
        if (name.endsWith(".p7s")) {
          found = SignatureType.CMS_MULTI_ZEP;
        }
      }
    } catch (IOException e) {
      // An unreadable ZIP gives null, the same as unknown content.
      return null;
    }
    return found;
  }
}
