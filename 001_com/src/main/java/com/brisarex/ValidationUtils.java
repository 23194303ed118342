package com.brisarex;

import com.brisarex.document.DocumentConverter;
import com.brisarex.document.DocumentFactory;

/**
 * Converts a document with the converter registered for its file extension.
 */
public class ValidationUtils {

  /**
   * Data of a type without a converter is returned unchanged. Converter failures (for example
   * DocumentFormatException) are thrown as they are.
   */
  public static ConversionResult convert(byte[] data, String fileName) throws Exception {
    final DocumentConverter converter = new DocumentFactory().forFileExtensionConverter(fileName);
    if (converter == null) {
      return new ConversionResult(data);
    }
    return new ConversionResult(converter.convert(data));
  }
}
