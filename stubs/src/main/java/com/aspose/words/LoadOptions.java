// Stand-in for Aspose.Words (com.aspose.words): only the members this project calls.
package com.aspose.words;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Input format (Document.DOCX, Document.RTF, Document.ODT; anything else is read as plain text) and
 * the charset of plain text. Password and base URI are not used.
 */
public class LoadOptions {
  final int loadFormat;
  Charset encoding = StandardCharsets.UTF_8;

  public LoadOptions(int loadFormat, String password, String baseUri) {
    // Unlike Aspose.Words, the password never decrypts input.
    this.loadFormat = loadFormat;
  }

  public void setEncoding(Charset encoding) {
    this.encoding = encoding;
  }
}
