/*
 * Re-encodes a TIFF by decoding every page to a bare image with ImageIO and writing those images
 * out again as a new multi-page TIFF. The output keeps only pixel data and whatever the writer
 * adds itself, so none of the input's tags or metadata are carried over.
 */
package image;

import com.brisarex.document.DocumentConverter;
import com.brisarex.document.DocumentFormatException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Rewrites a TIFF document with its pages' images only, so that no other data of the input file
 * (private tags, metadata) reaches the signed document.
 */
public class TiffConverter extends DocumentConverter {

  @Override
  public byte[] convert(byte[] data) throws Exception {
    if (!TiffHandler.hasTiffHeader(data)) {
      throw new DocumentFormatException("File does not contain TIFF header.");
    }
    List<IIOImage> pages = new ArrayList<>();
    try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
      ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
      try {
        reader.setInput(in);
        // Passing true lets the reader scan the whole file, so the count covers every page.
        int count = reader.getNumImages(true);
        for (int i = 0; i < count; i++) {
          // Null metadata and thumbnails keep only the decoded raster of each page.
          pages.add(new IIOImage(reader.read(i), null, null));
        }
      } finally {
        reader.dispose();
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
    try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
      writer.setOutput(ios);
      // The writer needs these calls in order: prepare once, write each page, then end.
      writer.prepareWriteSequence(null);
      for (IIOImage page : pages) {
        writer.writeToSequence(page, null);
      }
      writer.endWriteSequence();
    } finally {
      writer.dispose();
    }
    return out.toByteArray();
  }
}
