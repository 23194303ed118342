package image;

import com.brisarex.document.DocumentConverter;
import com.brisarex.document.DocumentFormatException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Turns a GIF, BMP or JPEG image into PNG, the image format that is signed.
 */
public class ImageConverter extends DocumentConverter {

  @Override
  public byte[] convert(byte[] data) throws Exception {
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
    // ImageIO.read returns null rather than throwing when no registered reader recognises the
    // data.
    if (image == null) {
      throw new DocumentFormatException("File is not a readable image.");
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Only the decoded pixels are written, so metadata of the input file does not reach the PNG.
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }
}
