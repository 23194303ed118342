package com.brisarex;

import com.brisarex.document.DocumentConverter;
import com.brisarex.document.DocumentFactory;
import com.brisarex.dortara.qsigncommons.file.QFileNames;

import com.lowagie.text.pdf.PdfReader;

import image.ImageConverter;
import pdfa.PdfaValidator;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Converts a document with the converter registered for its file extension.
 */
public class ValidationUtils {

  /**
   * Data of a type without a converter is returned unchanged. Converter failures (for example
   * DocumentFormatException) are thrown as they are.
   */
  public static ConversionResult convert(byte[] data, String fileName) throws Exception {
    // A null converter means files with this extension are not converted.
    final DocumentConverter converter = new DocumentFactory().forFileExtensionConverter(fileName);
    if (converter == null) {
      return new ConversionResult(data);
    }
    return new ConversionResult(converter.convert(data));
  }

  /**
   * Like convert, but also gives the name of the result: images are converted to PNG, so their
   * extension changes; other types keep their name.
   */
  public static PreprocessedDocument preprocess(byte[] data, String fileName) throws Exception {
    final DocumentConverter converter = new DocumentFactory().forFileExtensionConverter(fileName);
    if (converter == null) {
      return new PreprocessedDocument(fileName, data);
    }
    // Only image conversion renames the file, to the png extension.
    final String name = converter instanceof ImageConverter ? QFileNames.changeExtension(fileName, "png") : fileName;
    return new PreprocessedDocument(name, converter.convert(data));
  }

  /**
   * Whether the PDF file has an EmbeddedFiles entry in its catalog.
   */
  public static boolean hasEmbeddedFiles(File pdfFile) {
    try {
      // IOException is rethrown unchecked, so callers need not declare it.
      return hasEmbeddedFiles(new PdfReader(pdfFile.getAbsolutePath()));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * Whether the PDF document has an EmbeddedFiles entry in its catalog.
   */
  public static boolean hasEmbeddedFiles(byte[] pdf) {
    try {
      return hasEmbeddedFiles(new PdfReader(pdf));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static boolean hasEmbeddedFiles(PdfReader reader) {
    try {
      return new PdfaValidator().hasEmbeddedFiles(reader);
    } finally {
      // The reader is closed whether the check returns or throws.
      reader.close();
    }
  }
}
