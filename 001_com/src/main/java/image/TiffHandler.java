package image;

import app.ui.Services;

import com.brisarex.document.DocumentFormatDetector;
import com.brisarex.document.DocumentOptions;

/**
 * Checks that a document is a TIFF image by its header, in either byte order ("II*\0" or "MM\0*").
 */
public class TiffHandler extends DocumentFormatDetector {

  /**
   * 42 is the TIFF magic number. In the "II" (little-endian) form it is stored low byte first, and
   * in the "MM" form high byte first.
   */
  private static final byte[] TIFF_LITTLE_ENDIAN = { 'I', 'I', 42, 0 };
  private static final byte[] TIFF_BIG_ENDIAN = { 'M', 'M', 0, 42 };

  /**
   * Only the first four bytes are compared.
   */
  public static boolean hasTiffHeader(byte[] data) {
    return startsWith(data, TIFF_LITTLE_ENDIAN) || startsWith(data, TIFF_BIG_ENDIAN);
  }

  @Override
  public DocumentOptions check(byte[] data) {
    if (!hasTiffHeader(data)) {
      return new DocumentOptions(false, false, Services.securityStrings.documentProcessing.tiffValidatorInvalidHeader());
    }
    // Only the header is checked here; the file body is not decoded.
    return new DocumentOptions(true, true);
  }
}
