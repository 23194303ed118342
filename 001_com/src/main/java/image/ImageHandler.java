package image;

import app.ui.Services;

import com.brisarex.document.DocumentFormatDetector;
import com.brisarex.document.DocumentOptions;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Checks a PNG, GIF, BMP or JPEG image: some image reader must recognise its header and the image
 * must decode. Such an image has no active content, so it can be signed as it is.
 */
public class ImageHandler extends DocumentFormatDetector {

  @Override
  public DocumentOptions check(byte[] data) {
    // If no image stream can be created, getImageReaders is handed null and throws
    // IllegalArgumentException, which the catch below reports as an unreadable file.
    try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
      Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
      if (!readers.hasNext()) {
        return new DocumentOptions(false, false, Services.securityStrings.documentProcessing.pngValidatorInvalidHeader());
      }
      // Only the first matching reader is tried.
      ImageReader reader = readers.next();
      try {
        reader.setInput(in);
        // Only image 0 is decoded; later frames of a multi-image file are not checked here.
        reader.read(0);
      } finally {
        reader.dispose();
      }
      return new DocumentOptions(true, true);
    } catch (Exception e) {
      return new DocumentOptions(false, false, Services.securityStrings.documentProcessing.pngValidatorCannotReadFile());
    }
  }
}
