package com.brisarex.documentconversion;

import com.aspose.words.ConvertUtil;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.PageSetup;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Produces one page per image in the input, such as each frame of a multi-page TIFF, and sizes
 * each page to its image.
 */
public class ImageConverter extends AbstractDocumentConverter {
	public ImageConverter() {
	}

	@Override
	public byte[] convert(byte[] data) {
		try {
			return renderImages(data);
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] renderImages(byte[] data) throws Exception {
		Document doc = new Document();// An empty wordDocument.
		DocumentBuilder builder = new DocumentBuilder(doc);

		ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data));

		// Find a suitable reader for the input.
		ImageReader reader = ImageIO.getImageReaders(iis).next();
		reader.setInput(iis, false);
		try {
			// A single ImageInputStream may consist of several image.
			int imageCount = reader.getNumImages(true);

			for (int i = 0; i < imageCount; i++) {
				if (i != 0) {
					// Add a new page for the following image.
					builder.insertBreak(5);
				}

				BufferedImage image = reader.read(i);

				PageSetup ps = builder.getPageSetup();

				// Resize the page to fit the image.
				Dimension size = fitWithinLimit(new Dimension(image.getWidth(), image.getHeight()));
				ps.setPageWidth(ConvertUtil.pixelToPoint(size.width));
				ps.setPageHeight(ConvertUtil.pixelToPoint(size.height));

				// The image is placed at the full page width and height.
				builder.insertImage(image, 1, 0.0, 1, 0.0, ps.getPageWidth(), ps.getPageHeight(), 3);
			}
		} finally {
			if (iis != null) {
				iis.close();
				reader.dispose();
			}
		}

		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		doc.save(output, 40);
		return output.toByteArray();
	}

	/**
	 * Images are never upscaled. For example, 4600x2300 gives factor 0.5, so 2300x1150, with
	 * fractions truncated.
	 */
	private static Dimension fitWithinLimit(Dimension size) {
		// Scale down so that the longer side does not exceed the limit.
		int limit = 2300;
		int longest = Math.max(size.width, size.height);
		if (longest > limit) {
			double factor = limit / (double) longest;
			size = new Dimension((int) (size.width * factor), (int) (size.height * factor));
		}
		return size;
	}
}
